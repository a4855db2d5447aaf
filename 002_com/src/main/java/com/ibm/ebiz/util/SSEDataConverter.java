package com.ibm.ebiz.util;

import java.text.DecimalFormat;

public class SSEDataConverter {
	
	public static void main(String[] args) {
		// 测试数据
		float a = 12.345623f;
		
		System.out.println(toString(a, 3));
	}
	
	public static double round(double doubleValue, int scale) {
		double scaleTimes = Double.valueOf(new StringBuffer("1.0e+").append(String
				.valueOf(scale)).toString()).doubleValue();
		double temp = doubleValue * scaleTimes;

		temp = Math.round(temp);

		return temp / scaleTimes;
	}
	
	public static String toString(double doubleValue, int scale) {
		StringBuffer sb = new StringBuffer("#.");
		for (int i = 0; i < scale; i ++)
			sb.append("#");

		double dtemp = round(doubleValue, scale);
		
		DecimalFormat df = new DecimalFormat(sb.toString());
		return df.format(dtemp);
	}
	
	//For float Object, (new Float(288.333333345f)).doubleValue() 
	public static String toString(Object dataObject, int scale) {
		if (dataObject != null) {
			if(dataObject instanceof Double) 
				return toString(((Double)dataObject).doubleValue(), scale);
			else if(dataObject instanceof Float)
				return toString(((Float)dataObject).floatValue(), scale);
			else if(dataObject instanceof Number)
				return toString(((Number)dataObject).doubleValue(), scale);
			else 
				return String.valueOf(dataObject);
		} else {
			return null;
		}
	}
}
