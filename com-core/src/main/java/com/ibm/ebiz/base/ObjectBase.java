/*
 * Gives its subclasses a log4j Category named after their runtime class, plus pass-through logging
 * methods and debug-only trace lines marking method entry and exit. The static helpers turn the
 * name/value attributes of param child elements into Properties, which logInit feeds to log4j's
 * PropertyConfigurator.
 */
package com.ibm.ebiz.base;

import com.ibm.ebiz.util.XMLUtil;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

	public class ObjectBase
	{
		protected Category log = null;
		private static String LEAVE_PREFIX = "[O]:";
		private static String ENTER_PREFIX = "[I]:";
		
		public ObjectBase()
		{
			// getClass() returns the subclass, so each subclass logs under its own category rather
			// than ObjectBase's.
			log = Category.getInstance(this.getClass());
		}
		
		public final void debug( Object message )
		{
			log.debug( message );
		}

		public final void debug( Object message, Throwable t )
		{
			log.debug( message, t );
		}

		public void enter(String methodName) 
		{
		    // The check skips building the string when debug is off. For ParamChecker,
		    // enter("init(Node)") logs "[I]:com.ibm.ebiz.base.ParamChecker.init(Node)".
		    if(log.isDebugEnabled()) 
			{
				StringBuffer buffer = new StringBuffer(ENTER_PREFIX);
				buffer.append(this.getClass().getName());
				buffer.append('.');
				buffer.append(methodName);
				log.debug(buffer.toString());
			}
		}
		
		public void enterleave(String methodName) 
		{
		    if(log.isDebugEnabled()) 
			{
				// Both prefixes are written, so the line starts "[I]:[O]:" followed by the class
				// and method name.
				StringBuffer buffer = new StringBuffer(ENTER_PREFIX);
				buffer.append(LEAVE_PREFIX);
				buffer.append(this.getClass().getName());
				buffer.append('.');
				buffer.append(methodName);				
				log.debug(buffer.toString());
			}
		}

		public final void error( Object message )
		{
			log.error( message );
		}

		public final void error( Object message, Throwable t )
		{
			log.error( message, t );
		}

		public final void fatal( Object message )
		{
			log.fatal( message );
		}

		public final void fatal( Object message, Throwable t )
		{
			log.fatal( message, t );
		}

		public final void info( Object message )
		{
			log.info( message );	
		}

		public final void info( Object message, Throwable t )
		{
			log.info( message, t );		
		}

		public final boolean isDebugEnabled()
		{
			return log.isDebugEnabled();
		}
	
		public final boolean isErrorEnabled()
		{
			// Category offers isDebugEnabled and isInfoEnabled directly; the other levels are
			// checked through isEnabledFor with the matching Priority.
			return log.isEnabledFor( Priority.ERROR );
		}

	
		public final boolean isFatalEnabled()
		{
			return log.isEnabledFor( Priority.FATAL );
		}

		public final boolean isInfoEnabled()
		{
			return log.isInfoEnabled();
		}

		public final boolean isWarnEnabled()
		{
			return log.isEnabledFor( Priority.WARN );
		}

		public void leave(String methodName)
		{
		    if( log.isDebugEnabled() )
			{
				StringBuffer buffer = new StringBuffer(LEAVE_PREFIX);
				buffer.append(this.getClass().getName());
				buffer.append('.');
				buffer.append(methodName);
				log.debug(buffer.toString());
			}
		}
		
		public static final void logInit( Node cfgNode )
		{
			// Static, so it can run before any subclass is created; the param nodes become the
			// property set that log4j's PropertyConfigurator reads.
			PropertyConfigurator.configure( XMLToProperties( cfgNode ) );
		}
		
		public final void warn( Object message)
		{
			log.warn( message );	
		}

		public final void warn( Object message, Throwable t)
		{
			log.warn( message, t );	
		}
		
		public static Hashtable XMLToHashtable( Node cfgNode )
		{
			Vector nodes = XMLUtil.selectNodes2( cfgNode, "param" );
			// The returned object is a Properties instance typed as Hashtable; apart from that
			// this method matches XMLToProperties.
			Hashtable props = new Properties();
			int size = nodes.size();
			for( int i = 0; i < size; i++ )
			{
				Node node = (Node)nodes.elementAt( i );
				NamedNodeMap attribs = node.getAttributes();
				Node nameNode = attribs.getNamedItem( "name" );
				Node valueNode = attribs.getNamedItem( "value" );
				// A param missing either attribute is skipped, and a repeated name keeps the value
				// of its last occurrence, because put overwrites.
				if( nameNode != null && valueNode != null )
					props.put( nameNode.getNodeValue(), valueNode.getNodeValue() );
			}
			return props;
		}

		public static Properties XMLToProperties( Node cfgNode )
		{
			Vector nodes = XMLUtil.selectNodes2( cfgNode, "param" );
			Properties props = new Properties();
			int size = nodes.size();
			for( int i = 0; i < size; i++ )
			{
				Node node = (Node)nodes.elementAt( i );
				NamedNodeMap attribs = node.getAttributes();
				Node nameNode = attribs.getNamedItem( "name" );
				Node valueNode = attribs.getNamedItem( "value" );
				if( nameNode != null && valueNode != null )
					props.put( nameNode.getNodeValue(), valueNode.getNodeValue() );
			}
			return props;
		}

	}
