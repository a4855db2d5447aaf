/*
 * Fills JavaBean-style entities from request parameters and turns them into BizComponent records,
 * using Introspector property descriptors in both directions. Each property except the synthetic
 * "class" one maps to a parameter or field named after the property with its first letter
 * upper-cased, so a property orderNo reads the parameter "OrderNo". The static fromRequest builds
 * one entity per value index across multi-valued parameters, while the instance fromRequest fills
 * this object from single values. fromEntity and fromList read getters and recurse into
 * List-valued properties. The class also carries paging and sort state, defaulting to page 1, 20
 * per page, sorted by id descending.
 */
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
 * 基础POJO类
 */
public class BaseEntity implements Serializable {

	/**
	 * 从请求获取多个对象
	 * 
	 * @param context RequestContext请求
	 * @param className 包含类路径的类名称
	 * @return 记录列表
	 */
	public static List fromRequest(RequestContext context,String className) throws Exception {
		// Anything below that throws is printed and thrown on to the caller.
		List list = null;
		try {
			Class cs = Class.forName(className);
		    BeanInfo bi = Introspector.getBeanInfo(cs);
	        PropertyDescriptor[] pds = bi.getPropertyDescriptors();
	        	        
	        //从第一个有参数值的属性取得列表的元素个数
	        String[] values = null;
	        PropertyDescriptor pd = null;
	        String fldname = null;
	        String value = null;
            int listsize = 0;
            // The list length comes from the first property, in descriptor order, whose
            // capitalised name has at least one parameter value; later properties are not
            // consulted for the count.
            for(int j=0;j<pds.length;j++){
		    	pd = pds[j];
		    	if("class".equals(pd.getName())){
		    		continue;
		    	}
		    	
		        //将属性首字母改大写
		        fldname = pd.getName().substring(0,1).toUpperCase();
		        fldname = fldname.concat(pd.getName().substring(1));
		       
		        //用getParameterValues取得参数值数据
		        values = (String[])context.getParameterValues(fldname);
		        if(values!=null && values.length>0){
		        	listsize = values.length;
		        	break;
		        }
            }
            
            // No property had any values, so there is nothing to build.
            if(listsize==0){
		    	throw new InvalidParameterException("RequestContext中Parameter无法用getParameterValues得到！");
		    }
		    		    
		    list = new ArrayList(listsize);
		    Object entity = null;
		    fldname = null;
		    Class type = null;
		    // One argument array is reused for every setter call, since invoke reads it before the
		    // next assignment.
		    Object[] params = new Object[1];
            for(int i=0;i<listsize;i++){
			    // newInstance needs an accessible no-argument constructor; if it throws, the whole
			    // call ends and no list is returned.
			    entity = cs.newInstance();//创建新的POJO类对象
		        for(int j=0;j<pds.length;j++){
			    	pd = pds[j];
			    	if("class".equals(pd.getName())){
			    		continue;
			    	}
			    	
			        //将属性首字母改大写
			        fldname = pd.getName().substring(0,1).toUpperCase();
			        fldname = fldname.concat(pd.getName().substring(1));
			        
			        type = pd.getPropertyType();
			        
			        //用getParameterValues取得参数值数据
			        values = (String[])context.getParameterValues(fldname);
			        // A property only takes part when it has at least listsize values: with
			        // listsize 3, a parameter with 2 values is skipped for every record, while one
			        // with 4 values fills records 0 to 2 and its fourth value is ignored.
			        if(values!=null && values.length>=listsize){
			        	System.err.println(i+" "+fldname+" "+values.length);
			        	value = values[i];
			        	if(value==null){
			        		continue;
			        	}
			        	
				    	//根据类型设置实体类的属性值
		        		if("java.lang.String".equals(type.getName())){
		        			params[0] = value;
			        		pd.getWriteMethod().invoke(entity, params);
		        			
		        		}else if("int".equals(type.getName())
		        		||"java.lang.Integer".equals(type.getName())){
		        			// Non-numeric or blank text throws NumberFormatException, which aborts
		        			// the whole list rather than just this field; for an int property,
		        			// invoke unboxes the Integer.
		        			params[0] = new Integer(value.toString());
		        			pd.getWriteMethod().invoke(entity, params);
		        			
		        		}else if("long".equals(type.getName())
		        		||"java.lang.Long".equals(type.getName())){
		        			params[0] = new Long(value.toString());
			        		pd.getWriteMethod().invoke(entity, params);
			        		
		        		}else if("java.util.Date".equals(type.getName())){
		        			// Unlike the single-object version, a missing DateFormatPattern here
		        			// is an error rather than a default.
		        			String dtfmt = (String)context.getParameter("DateFormatPattern");
        		        	if(dtfmt==null){
        		        		throw new InvalidParameterException("RequestContext中 DateFormatPattern 日期格式没传!");
        		        	}
        		        	SimpleDateFormat fmt = new SimpleDateFormat(dtfmt);
        		        	// DateFormat.parse(String) starts at the beginning of the text and
        		        	// need not consume all of it, so trailing text after a matching date
        		        	// is accepted.
        		        	params[0] = fmt.parse(value.toString());
			        		pd.getWriteMethod().invoke(entity, params);
			        		
		        		}else{
		        			// Other types such as double or boolean are only reported, and the
		        			// property keeps its default value.
		        			System.err.println("==========Warning: 类 "+cs.getName()+" 的属性 "+fldname+" 的类型 "+type.getName()+" 暂不支持！");
		        		}
			        }
		        }
		        list.add(entity);
            }
	    } catch (Exception ex) {
	        ex.printStackTrace();
	        throw ex;
	    }
		
		return list;
	}
	
	/**
	 * 从请求获取单个对象(相当于循环中的一次)
	 * 
	 * @param context RequestContext请求
	 */
	public void fromRequest(RequestContext context) throws Exception {
		// Any conversion or invoke error stops filling at that property and is printed and thrown
		// on to the caller.
		try{
		    // getClass gives the runtime subclass, so both its own properties and the inherited
		    // paging ones (MaxPage, PageNo, PageSize, RecordCount, SortBy, SortOrder) are read
		    // from the request.
		    Class cs = getClass();
		    BeanInfo bi = Introspector.getBeanInfo(cs);
	        PropertyDescriptor[] pds = bi.getPropertyDescriptors();
	        PropertyDescriptor pd = null;
		    String fldname = null;
		    Class type = null;
		    String value = null;
			for(int i=0;i<pds.length;i++){
		    	pd = pds[i];
		    	if("class".equals(pd.getName())){
		    		continue;
		    	}
		    	
		        //将属性首字母改大写
		        fldname = pd.getName().substring(0,1).toUpperCase();
		        fldname = fldname.concat(pd.getName().substring(1));
		        
		        type = pd.getPropertyType();
		        
		        //用getParameter取得参数值
		        value = (String)context.getParameter(fldname);
		        if(value!=null){
		        	Object[] params = new Object[1];
		        	
			    	//根据类型设置实体类的属性值
	        		if("java.lang.String".equals(type.getName())){
	        			params[0] = value;
		        		// Properties of these types need a setter, because getWriteMethod returns
		        		// null for read-only properties.
		        		pd.getWriteMethod().invoke(this, params);
	        			
	        		}else if("int".equals(type.getName())
	        		||"java.lang.Integer".equals(type.getName())){
	        			// An empty string is non-null, so it reaches new Integer and throws
	        			// NumberFormatException.
	        			params[0] = new Integer(value);
	        			pd.getWriteMethod().invoke(this, params);
	        			
	        		}else if("long".equals(type.getName())
	        		||"java.lang.Long".equals(type.getName())){
	        			params[0] = new Long(value);
		        		pd.getWriteMethod().invoke(this, params);
		        		
	        		}else if("java.util.Date".equals(type.getName())){
	        			String dtfmt = (String)context.getParameter("DateFormatPattern");
	        			if(dtfmt==null){
	        				// With no DateFormatPattern parameter, the pattern falls back to
	        				// year-month-day separated by dashes.
	        				dtfmt = "yyyy-MM-dd";
	        			}
	        			SimpleDateFormat fmt = new SimpleDateFormat(dtfmt);
	        			params[0] = fmt.parse(value);
		        		pd.getWriteMethod().invoke(this, params);
		        		
	        		}else{
	        			System.err.println("==========Warning: 类 "+cs.getName()+" 的属性 "+fldname+" 的类型 "+type.getName()+" 暂不支持！");
	        		}
		        }
			}
		} catch (Exception ex) {
	        ex.printStackTrace();
	        throw ex;
	    }
		
		return;
	}
	
	/**
	 * POJO类转换为对应的BizComponent类
	 * 
	 * @param obj POJO类对象 
	 * @param name BizComponent类名称
	 */
	public static BizComponent fromEntity(BaseEntity obj,String name) {
		// A null name makes the component name the entity's fully qualified class name.
		if(name==null){
			name = obj.getClass().getName();
		}
		BizComponent comp = new BizComponent(name);
		// newRecord is called once, before the property loop, unlike fromList, which calls it once
		// per element.
		comp.newRecord();
	    try {
		    Class cs = obj.getClass();
		    BeanInfo bi = Introspector.getBeanInfo(cs);
	        PropertyDescriptor[] pds = bi.getPropertyDescriptors();
	        PropertyDescriptor pd = null;
		    String fldname = null;
		    Object value = null;
	    	for (int i=0;i<pds.length;i++) {
		    	pd = pds[i];
		    	if("class".equals(pd.getName())){
		    		continue;
		    	}
		    	
		        // A null argument array makes invoke call the zero-argument getter; inherited
		        // paging properties are copied too.
		        value = pd.getReadMethod().invoke(obj, null);
		        
		        //将属性首字母改大写
		        fldname = pd.getName().substring(0,1).toUpperCase();
		        fldname = fldname.concat(pd.getName().substring(1));
		        
		        // List values become nested components named after the capitalised property, so a
		        // property items yields a child component "Items"; every other value, including
		        // null, is set as a plain field.
		        if(value instanceof List){
			        //如果属性是List，则调用fromList进行转换
		        	List list = (List)value;
		        	BizComponent listcomp = fromList(list,fldname);
			        comp.setBizComp(fldname, listcomp);
		        }else{
			        comp.setFieldValue(fldname, value);
		        }
		    }
		} catch (Exception ex) {
	        // Failures are only printed, so the caller gets the component with whatever fields
	        // were set before the exception.
	        ex.printStackTrace();
	    }
	    return comp;
	}
	
	/**
	 * POJO List转换为对应的BizComponent类
	 * 
	 * @param objs POJO类对象列表 
	 * @param name BizComponent类名称
	 */
	public static BizComponent fromList(List objs,String name) {
		BizComponent comp = new BizComponent(name);
	    // A null list yields a component that has only its name.
	    if(objs==null){
	    	return comp;
	    }

	    try {
	    	//仅处理BaseEntity类型的元素
	    	Object obj = null;
		    for (int i=0;i<objs.size();i++) {
		        obj = objs.get(i);
		        // Elements that are not BaseEntity are skipped without adding a record, so a list
		        // of three holding one String produces two records.
		        if(obj instanceof BaseEntity){
				    comp.newRecord();
					    Class cs = obj.getClass();
					    BeanInfo bi = Introspector.getBeanInfo(cs);
					    PropertyDescriptor[] pds = bi.getPropertyDescriptors();
					    PropertyDescriptor pd = null;
						    String fldname = null;
						    Object value = null;
						    for (int j=0;j<pds.length;j++) {
						    	pd = pds[j];
						    	if("class".equals(pd.getName())){
						    		continue;
						    	}
						    	
						    	value = pd.getReadMethod().invoke(obj, null);
						        
						        //将属性首字母改大写
						        fldname = pd.getName().substring(0,1).toUpperCase();
						        fldname = fldname.concat(pd.getName().substring(1));
						        
						        if(value instanceof List){
							        //如果属性是List，则调用fromList进行转换
						        	List list = (List)value;
						        	// Nested lists recurse with the capitalised property name as
						        	// the component name, so depth follows the nesting of List
						        	// properties.
						        	BizComponent listcomp = fromList(list,fldname);
							        comp.setBizComp(fldname, listcomp);
						        }else{
							        comp.setFieldValue(fldname, value);
						        }
						    }
		        }
		    }
		} catch (Exception ex) {
	        // One failing element stops the loop; records already added stay in the returned
	        // component.
	        ex.printStackTrace();
	    }
	    return comp;
	}
	
	/**
     *  Utility method to determine if an object
     *  is null, or its string form is empty or
     *  contains only spaces.
     *
     *  @param  obj  an object
     *
     *  @return  true if the obj is null or is empty
     *           false otherwise
     */

    public static boolean isEmpty( Object obj ) {

        // Whitespace-only text counts as empty, since "  " trims to length 0; any object is judged
        // by its toString, so a non-null object with a blank toString is empty too.
        if ( obj == null || obj.toString().trim().length() == 0 ) {

            return true;

        }
        return false;

    }
	
	
	
	/**
	 * 获取当前页-总共页数
	 */
	protected int maxPage;

	/**
	 * 每页记录数
	 */
	protected int pageSize = 20;
	/**
	 * 当前页
	 */
	protected int pageNo = 1;
	
	/**
	 * 总共记录数
	 */
	protected int recordCount;

	/**
	 * 排序字段
	 */
	protected String sortBy = "id";
	/**
	 * 排序方向，升序：asc，降序：desc
	 */
	protected String sortOrder = "desc";
	
	
	/**
	 * 获取当前页-总共页数
	 * 
	 * @return 总共页数
	 */
	public int getMaxPage() {
		return maxPage;
	}

	/**
	 * 获取当前页
	 * 
	 * @return 当前页
	 */
	public int getPageNo() {
		return pageNo;
	}

	/**
	 * 获取每页记录数
	 * 
	 * @return 每页记录数
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 获取当前页-总共记录数
	 * 
	 * @return 总共记录数
	 */
	public int getRecordCount() {
		return recordCount;
	}
	
	/**
	 * 获得排序字段
	 * 
	 * @return 排序字段
	 */
	public String getSortBy() {
		return sortBy;
	}

	/**
	 * 获得排序方向(asc或desc)
	 * 
	 * @return 排序方向
	 */
	public String getSortOrder() {
		return sortOrder;
	}
	
	/**
	 * 设置当前页-总共页数
	 * 
	 * @param maxPage
	 */
	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}

	/**
	 * 设置当前页
	 * 
	 * @param pageNo
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * 设置每页记录数
	 * 
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 设置当前页-总共记录数
	 * 
	 * @param recordCount
	 */
	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	/**
	 * 设置当前页-排序字段
	 * 
	 * @param sortBy
	 */
	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}
	
	/**
	 * 设置当前页-排序方向
	 * 
	 * @param sortOrder
	 */
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
	
}
