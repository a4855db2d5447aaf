package com.quavevel.integration.convert;

/**
 * Title: IMsgConverter.java<p>
 * 
 * Description: 消息数据格式转换接口定义，用于定义不同格式的消息
 * 数据之间的相互转换。<p>
 */
public interface IMsgConverter
{
    
}
