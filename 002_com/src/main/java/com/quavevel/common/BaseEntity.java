package com.quavevel.common;

import com.ibm.ebiz.base.BizComponent;
import com.ibm.ebiz.base.RequestContext;
import com.ibm.ebiz.exception.InvalidParameterException;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for request-bound beans. Fields are matched to request parameters by capitalising the first
 * letter of each bean property, so property "userName" reads parameter "UserName". Also carries
 * paging and sorting defaults: page 1, 20 rows, sorted by "id" descending.
 */
public class BaseEntity implements Serializable{
    /**
     * 从RequestContext构造对象列表
     * @param context
     * @param className 对象的全名称
     * @return
     */
    public static List fromRequest(RequestContext context, String className){
    	// Stays null if anything below throws, since every exception is caught and only printed;
    	// callers must check for null as well as for an empty list.
    	List list = null;
        try{
            Class clazz = Class.forName(className);
            BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
            PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
            String[] values = null;
            String value = null;
            
            //首先确定数据个数
            int listsize = 0;
            // The row count comes from the first property, in introspector order, that has any
            // values. With UserName sent 3 times, listsize is 3 even if other parameters have
            // fewer values.
            for(int j = 0; j < descriptors.length; j++){
                PropertyDescriptor pd = descriptors[j];
                if( "class".equals( pd.getName() ) ) continue; // 跳过class属性
                String fldname = pd.getName().substring(0,1).toUpperCase();
                fldname = fldname.concat(pd.getName().substring(1));
                values = (String[])context.getParameterValues(fldname);
                if(null != values && values.length > 0){
                    listsize = values.length;  
                    break;
                }
            }
            // This throw is caught by the catch at the end of the method, so the caller gets null
            // rather than this exception.
            if ( listsize == 0 ) {
            	throw new InvalidParameterException("RequestContext中Parameter无法用getParameterValues得到！");
            }
            list = new ArrayList(listsize);
            
            Object entity = null;
            String fldname = null;
            Class type = null;
            Object[] params = new Object[1];
                       	
            // Builds one entity per row; value i of every parameter goes into entity i.
            for(int i = 0; i < listsize; i ++){
            	entity = clazz.newInstance(); 
	            for(int j = 0; j < descriptors.length; j++){
	                PropertyDescriptor pd = descriptors[j];
	                if( "class".equals( pd.getName() ) ) continue; // 跳过class属性
	                fldname = pd.getName().substring(0,1).toUpperCase();
	                fldname = fldname.concat(pd.getName().substring(1));
	                type = pd.getPropertyType();
	                values = (String[])context.getParameterValues(fldname);
	                // A parameter with fewer values than listsize is skipped entirely, not filled
	                // up to the available rows. For example, 2 values against listsize 3 leaves
	                // that property unset on all three entities.
	                if(null != values && values.length >= listsize){
	                	System.err.println(i+" "+fldname+" "+values.length);
	                    value = values[i];
	                    if( null != value ){
	                        if( "java.lang.String"  .equals( type.getName() )){
		                		params[0] = value;
		                    	pd.getWriteMethod().invoke(entity, params);
		                    }
		                    else if( "int"             .equals( type.getName() )
		                     || "java.lang.Integer"  .equals( type.getName() )){
		                		// A non-numeric value throws NumberFormatException, which aborts
		                		// the whole list and yields null. A primitive int field gets a
		                		// boxed Integer, which reflection unboxes.
		                		params[0] = new Integer( value.toString() );
		                		pd.getWriteMethod().invoke(entity, params);
		                    }
		                    else if( "long"            .equals( type.getName() )
		                     || "java.lang.Long"     .equals( type.getName() )){
		                		params[0] = new Long( value.toString() );
		                		pd.getWriteMethod().invoke(entity, params);
		                    }
		                    else if( "java.util.Date"  .equals( type.getName() )){
		                        // In the list form a missing DateFormatPattern is an error, unlike
		                        // the single-object form, which falls back to yyyy-MM-dd.
		                        String dtfmt = (String)context.getParameter("DateFormatPattern");
		                        if ( null == dtfmt ) {
		                            throw new InvalidParameterException("RequestContext中 DateFormatPattern 日期格式没传!");
		                        }
		                        SimpleDateFormat format = new SimpleDateFormat(dtfmt);
		                		params[0] = format.parse(value.toString());;
		                    	pd.getWriteMethod().invoke(entity, params);
		                    }
		                    else {
		                    	// Types other than String, int/Integer, long/Long and Date are
		                    	// left unset, with only a warning.
		                    	System.err.println("==========Warning: 类 " + clazz.getName() + " 的属性 " + fldname + " 的类型 " + type.getName() + " 暂不支持！");
		                    }
	                    }
	                }
	            }
	            list.add(entity);
        	}
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return list;
    }

    /*
     * 从RequestContext构造对象
     */
    public void fromRequest(RequestContext context){
        Class clazz = null;
        try{
            clazz = this.getClass();
            BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
            PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
            String value = null;
            for(int i = 0; i < descriptors.length; i++){
                PropertyDescriptor pd = descriptors[i];
                if( "class".equals( pd.getName() ) ) continue; // 跳过class属性
                String fldname = pd.getName().substring(0,1).toUpperCase();
                fldname = fldname.concat(pd.getName().substring(1));
                Class  type = pd.getPropertyType();
                value = (String)context.getParameter(fldname);
                if( null != value ){
                	Object[] params = new Object[1];
                    if( "java.lang.String"  .equals( type.getName() )){
                		params[0] = value;
                    	pd.getWriteMethod().invoke(this, params);;
                    }
                    else if( "int"             .equals( type.getName() )
                     || "java.lang.Integer"  .equals( type.getName() )){
                		params[0] = new Integer( (String)value );
                		pd.getWriteMethod().invoke(this, params);
                    }
                    else if( "long"            .equals( type.getName() )
                     || "java.lang.Long"     .equals( type.getName() )){
                		params[0] = new Long( (String)value );
                		pd.getWriteMethod().invoke(this, params);
                    }
                    else if( "java.util.Date"  .equals( type.getName() )){
                        String dtfmt = (String)context.getParameter("DateFormatPattern");
                        if ( null == dtfmt ) {
                            // Default used when no pattern is sent, e.g. "2024-01-31".
                            dtfmt = "yyyy-MM-dd";
                        }
                        SimpleDateFormat format = new SimpleDateFormat(dtfmt);
                		params[0] = format.parse((String)value);;
                    	pd.getWriteMethod().invoke(this, params);
                    }
                    else {
                    	System.err.println("==========Warning: 类 " + clazz.getName() + " 的属性 " + fldname + " 的类型 " + type.getName() + " 暂不支持！");
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
 
    /**
     * 从对象构造BizComponent对象
     * @param obj 被转换对象
     * @param name BizComponent构造名称
     * @return 构造的BizComponent对象
     */
    public static BizComponent fromEntity(BaseEntity obj, String name){
    	// With no name given, the component is named after the entity's fully qualified class
    	// name.
    	if ( null == name ) name = obj.getClass().getName();
    	BizComponent comp = new BizComponent(name);
    	// A record is opened before the fields are set, so all values land in this one record.
    	comp.newRecord();
        try{
            Class clazz = obj.getClass();
            BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
            PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
            for(int i = 0; i < descriptors.length; i++){
                PropertyDescriptor pd = descriptors[i];
                if( "class".equals( pd.getName() ) ) continue; // 跳过class属性
                // Paging and sorting properties are read and copied too, since they are bean
                // properties of BaseEntity.
                Object value = pd.getReadMethod().invoke(obj, null);
                String fldname = pd.getName().substring(0,1).toUpperCase();
                fldname = fldname.concat(pd.getName().substring(1));
	            // A List property becomes a nested component named after the capitalised property,
	            // built through fromList.
	            if (value instanceof List){
	            	List list = (List)value;
	            	BizComponent listcomp = fromList(list, fldname);
                    comp.setBizComp(fldname, listcomp);
	            }
	            else{
	            	comp.setFieldValue(fldname, value);
	            }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return comp;
    }
    
    /**
     * 将对象列表转换成BizComponent对象
     * @param objs 对象列表
     * @param name 目标BizComponent构造时的名称
     * @return 构造的BizComponent对象
     */
    public static BizComponent fromList(List objs, String name){
		// A null list gives an empty component with no records, never null.
		BizComponent comp = new BizComponent(name);
		if (objs == null) return comp;
    	try{
    		Object obj = null;
			for(int i=0;i< objs.size();i++){
				obj = objs.get(i);
            	// Elements that are not BaseEntity are skipped without a record, so the record
            	// count can be lower than objs.size().
            	if (obj instanceof BaseEntity) {
            	    comp.newRecord();
                    Class clazz = obj.getClass();
                    BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
                    PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
                    for(int j = 0; j < descriptors.length; j++){
                        PropertyDescriptor pd = descriptors[j];
                        if( "class".equals( pd.getName() ) ) continue; // 跳过class属性
                        Object value = pd.getReadMethod().invoke(obj, null);
                        String fldname = pd.getName().substring(0,1).toUpperCase();
                        fldname = fldname.concat(pd.getName().substring(1));
			            if (value instanceof List){
			            	List list = (List)value;
			            	BizComponent listcomp = fromList(list, fldname);
		                    comp.setBizComp(fldname, listcomp);
			            }
			            else{
			            	comp.setFieldValue(fldname, value);
			            }
                    }
            	}
			}
    	}
        catch (Exception ex){
            ex.printStackTrace();
        }
		return comp;
    }
    
    /**
     * 测试对象是否为空
     * @param obj 被测对象
     * @return 为空返回true，否则返回false
     */
    public static boolean isEmpty(Object obj){
    	// Whitespace-only strings count as empty, and so does any object whose toString() trims to
    	// "".
    	return ((null == obj) ||(obj.toString().trim().length() == 0));
    }


	//--- Members
	// 总记录数
	protected int recordCount;
	// 总的页数
	protected int maxPage;
	
	
	//--- Access

	public int getMaxPage() {
		return maxPage;
	}
	public int getPageNo() {
		return pageNo;
	}
	public int getPageSize() {
		return pageSize;
	}
	public int getRecordCount() {
		return recordCount;
	}
	public String getSortBy() {
		return sortBy;
	}
	public String getSortOrder() {
		return sortOrder;
	}

	public void setMaxPage(int value) {
		maxPage = value;
	}
	public void setPageNo(int value) {
		pageNo = value;
	}
	public void setPageSize(int value) {
		pageSize = value;
	}
	public void setRecordCount(int value) {
		recordCount = value;
	}
	public void setSortBy(String value) {
		sortBy = value;
	}
	public void setSortOrder(String value) {
		sortOrder = value;
	}
	
	//--- Paging and sorting members
    // 页面显示最大记录条数
	protected int pageSize = 20;
	// 查询页面号
	protected int pageNo = 1;
	// 排序字段
	protected String sortBy = "id";
	// 排序的顺序
	protected String sortOrder = "desc";

}
