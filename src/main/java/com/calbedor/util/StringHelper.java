/*
 * Static string helpers that treat null and blank input as no-ops or defaults. A blank test that
 * also counts whitespace-only text as empty decides whether a suffix gets appended. The substring
 * replacement scans the source one character at a time and writes into a single buffer.
 */
package com.calbedor.util;

public class StringHelper
{  
	/**
	 * Null, "" and text made only of whitespace such as "  " all count as empty, because trim
	 * removes surrounding whitespace first.
	 */
	public static boolean isEmpty(String _string){
		return _string == null ||_string.trim().length() == 0;
	}
	/**
	 * 若为null，则显示为指定的默认值
	 */
	public static String showNull(String _sValue, String _sReplaceIfNull){
		return _sValue != null ? _sValue : _sReplaceIfNull;
	}
	
	public static String setStrEndWith(String _string,String string){
		// The suffix is added only to non-blank text that does not already end with it, so ("a",
		// "/") gives "a/", ("a/", "/") stays "a/", and "  " comes back unchanged.
		return !isEmpty(_string) && !_string.endsWith(String.valueOf(string)) ? _string +string : _string;
	}
	
	/**
	 * 这个函数中如果没有找到要替换的字符串，则原样返回
	 * 使用一个中间结果StringBuffer来提高效率，逐字符扫描，按字面内容替换子串。
	 * 
	 *  @param  _strSrc               原始串
	 *  @param  _strOld              要被替换的子串
	 *  @param  _strNew                    被替换的子串所要替换成的字符串
	 */
	public static String replaceStr(String _strSrc, String _strOld, String _strNew)
	{
		//  如果有某个参数为空,即意味着不作处理
		if(_strSrc == null || _strNew == null || _strOld ==null)
		{
			return _strSrc;
		}		
		
		char[] srcBuff = _strSrc.toCharArray();
		int nSrcLen = srcBuff.length;
		
		//   如果是空串，则不做任何处理
		if(nSrcLen == 0)
		{
			return "";
		}
		
		char[] oldStrBuff = _strOld.toCharArray();
		int nOldStrLen = oldStrBuff.length;
		
		// An empty pattern or one longer than the source cannot match, so the source is returned
		// as is.
		if(nOldStrLen > nSrcLen || nOldStrLen == 0)
		{
			return _strSrc;
		}
		
		// This only sizes the buffer up front, and it grows if the output is longer. For example,
		// a new text of 3 chars, an old text of 2 chars and a 10-char source give (3/2+1)*10 = 20.
		StringBuffer retBuff = new StringBuffer((_strNew.length()/nOldStrLen + 1)*nSrcLen);
		boolean bIsFound =false;
		int i = 0;
		int j = 0;
		int nSkipTo = 0;
		
		while(i < nSrcLen)
		{
			bIsFound = false;
			
			/////    下面的两个语句判断 i对应的字符是否等于oldStrBuff[0]，是则判断后续字符是否完全匹配
			if((srcBuff[i] == oldStrBuff[0])  ) 
			{
			    // j stops at the first mismatch or at the end of the source, so it equals
			    // nOldStrLen only when the whole pattern matched at i.
			    for(j = 1; j < nOldStrLen && i + j < nSrcLen && srcBuff[i+j] == oldStrBuff[j]; j++);
			    if(j == nOldStrLen)
			    {
					bIsFound = true;
		    	}
		    	else
		    	{
		    		bIsFound =false;
		    	}
			}
			
			///////////////////
			if(bIsFound)          // 找到了要被替换的子串， 以后的字符应当从原串跳过要被替换的子串的长度后再开始读入
			{
				retBuff.append(_strNew);
				// Jumping past the matched text means matches never overlap: "aaa" with "aa"
				// replaced by "b" gives "ba".
				i = i + nOldStrLen;
			}
			else                // 出现这种情况不必跳过任何字符
			{
				        // 如果当前子串开始部分已经退化到少于_strOld的长度，则一次把所有的剩余字符复制进去
				        if(i + nOldStrLen >= nSrcLen )
				        {
				        	nSkipTo  = nSrcLen -1;
				        }
				        else
				        {
				        	nSkipTo = i;
				        }
				        for(; i <= nSkipTo; i ++)
				        {
				            retBuff.append(srcBuff[i]);
				    	 }
			    
			}
		}
		
		_strSrc = retBuff.toString();
		
		return _strSrc;
	}
	 
	public static boolean equals(String str1, String str2) {
	    // Two nulls are equal, and a null is never equal to a non-null string.
	    return (str1 == str2) ? true : ((str1 == null || str2 == null) ? false : str1.equals(str2));
	}
}
