/*
 * Static helpers that flatten a parsed XML document into a string map, and that read and write map
 * or list data as XML through XmlStreamer. The stream helpers close the stream they are given once
 * the work is attempted, and report any XmlStreamer failure as a null result or false.
 */
package com.iflytek.util.data;

import com.iflytek.util.data.xml.XmlNode;
import com.iflytek.util.data.xml.XmlParser;
import com.iflytek.util.data.xml.XmlStreamer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils 
{
    private XmlUtils() 
    {
    }
    
    /**
     * 将解析后的的结构变成简单的map,降低层次,但是不能有重名,
     * 重名会被重名的中的一个替换掉
     */
    public static HashMap<String, String> parseResult(String text)
	{
    	// Null or empty text gives null rather than an empty map.
    	if(null == text || 0 == text.length())
    	{
    		return null;
    	}
    	
		HashMap<String, String> rets = null;
    	try
    	{
    		rets = new HashMap<String, String>();
    		LinkedHashMap<String, List<XmlNode>> children = 
    			XmlParser.parse(text).getRoot().getChildren();
    		// The root element's own name and value are skipped, so keys start from its children
    		// with an empty prefix.
    		parseResult("", rets, children);
    	}
    	catch (Exception e)
    	{
    		// Any failure during parsing or flattening discards the entries gathered so far.
    		rets = null;
    	}

    	return rets;
	}

	@SuppressWarnings("unchecked")
	public static void parseResult(String parent, HashMap<String, String> result, LinkedHashMap<String, List<XmlNode>> nodeList)
    {
        List<XmlNode> list;  
        Map.Entry<String, List<XmlNode>> entry;
        LinkedHashMap<String, List<XmlNode>> children = null;
        
        for (Iterator iterator = nodeList.entrySet().iterator(); iterator.hasNext();)
        {
        	entry = (Map.Entry<String, List<XmlNode>>)iterator.next();
            list = entry.getValue();
            
            // A leaf's key is the parent prefix plus the tag name, with the index added only when
            // the tag repeats; a node with children always adds its index. For example,
            // <a><b>1</b><b>2</b><c><d>x</d></c></a> gives b0=1, b1=2, c0d=x.
            for (int i = 0, size = list.size(); i < size;)
            {
                children = list.get(i).getChildren();
                if (null == children || 0 == children.size())
                {
                    if (1 == list.size())
                    {
                    	// Keys built this way can collide, such as a repeated b and a sibling tag
                    	// b1, and the later put overwrites the earlier value.
                    	result.put(parent + entry.getKey(), list.get(i).getValue());
                    }
                    else
                    {
                    	result.put(parent + entry.getKey() + i, list.get(i).getValue());
                    }
                    
                    i++;
                }
                else
                {
                    String prefix = parent + entry.getKey();
                    prefix += i;
                    parseResult(prefix, result, children);

                    i++;
                }
            }
        }
    }

		/**
	 * 从xml文件中读取映射数据
	 * 
	 * @param inputStream 输入xml文件流
	 */	
	public static HashMap readMapXml(InputStream inputStream)
	{
		if	(null == inputStream)
			return null;	
		HashMap hashMap = null;
		try	
		{
			hashMap = XmlStreamer.readMapXml(inputStream);
		}
		catch (XmlPullParserException e) 
		{		
		} 
		catch (IOException e) 
		{		
		} 
		finally
		{
			try 
			{
				// The stream is closed even when reading fails, so the caller cannot reuse it
				// afterwards.
				inputStream.close();
			} catch (IOException e) 
			{
			}
		}
	
		return hashMap;
	}
	
	/**
	 * 将数据写到xml数据文件中
	 * 
	 * @param inputList 需要写的数据
	 * @param outputStream xml文件输出流
	 */	
	public static boolean writeListXml(List inputList,OutputStream outputStream)
	{
		// The early return for null or empty input leaves the stream open; only the path through
		// the try block closes it.
		if	((null	== inputList) || (null == outputStream) ||(0 == inputList.size()))
			return false;
		boolean result = false;
		try 
		{
			XmlStreamer.writeListXml(inputList,outputStream);
			// This runs only if the write threw nothing, so true means XmlStreamer completed.
			result = true;
		} 
		catch (XmlPullParserException e) 
		{
		} 
		catch (IOException e) 
		{
		} 
		finally 
		{
			try 
			{
				outputStream.close();
			} catch (IOException e) {}
		}	
		
		return result;
	}
	
	/**
	 * 从xml文件中读取列表数据
	 * 
	 * @param inputStream 输入xml文件流
	 */	
	public static ArrayList readListXml(InputStream inputStream)
	{
		if	(null == inputStream)
			return null;
		
		ArrayList list =  null;
		try 
		{
			// On a parse or IO failure, list stays null and that is what the caller gets.
			list  = XmlStreamer.readListXml(inputStream);
		}
		catch (XmlPullParserException e) 
		{	
		} 
		catch (IOException e) 
		{
		} 
		finally
		{
			try 
			{
				inputStream.close();
			}
			catch (IOException e) 
			{
			}
		}			
		
		return list;
	}
	
	/**
	 * 将数据写到xml数据文件中
	 * 
	 * @param inputMap 需要写的数据
	 * @param outputStream xml文件输出流
	 */	
	public static boolean writeMapXml(Map inputMap,OutputStream outputStream)
	{
		// An empty map is refused like null, so no document is written for it.
		if	((null	== inputMap) || (null == outputStream) ||(0 == inputMap.size()))
			return false;
		boolean result = false;
		try 
		{
			XmlStreamer.writeMapXml(inputMap,outputStream);
			result = true;
		} 
		catch (XmlPullParserException e) 
		{
		} 
		catch (IOException e) 
		{
		}
		finally 
		{
			try 
			{
				outputStream.close();
			} catch (IOException e) {}
		}	
		
		return result;
	}	
}
