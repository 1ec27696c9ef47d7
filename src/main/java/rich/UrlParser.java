/*
 * Turns the query of a URL into UrlParams: the text after the first '?' and before the first '#'
 * is split into decoded key=value pairs.
 */
package rich;

import android.util.Log;

import java.net.URLDecoder;

/**
 * URL参数解析类
 */
public class UrlParser
{

    /**
     * 解析参数,支持#锚点
     */
    public static UrlParams parse(String url)
    {
        UrlParams res=null;
        if(url!=null && url.indexOf('?')>-1)
        {
            String params=url.substring(url.indexOf('?')+1);
            int i=params.indexOf('#');
            if(i>-1)
            {
                params=params.substring(0,i);
                res=parseParams(params);
            }
            else
            {
                res=parseParams(params);
            }
        }

        // A URL with no '?' or a null input gives empty params, never null.
        if(res==null)
        {
            res=new UrlParams();
        }
        return res;
    }

    /**
     * @param urlParams parameters string url might be like this: a=1&b=2
     */
    public static UrlParams parseParams(String urlParams)
    {
        UrlParams res=new UrlParams();
        try
        {
            String[] paramArray;
            String[] pair;
            paramArray=urlParams.split("&");
            if(paramArray!=null && paramArray.length>0)
            {
                for(String part : paramArray)
                {
                    // Split at the first '=' only, so a=b=c maps a to "b=c"; parts without '='
                    // such as "flag" are skipped.
                    pair=part.split("=",2);
                    if(pair!=null && pair.length==2)
                    {
                        // Decoding uses the platform default charset; a bad escape throws, and
                        // pairs added before it are kept.
                        String key=URLDecoder.decode(pair[0]);
                        String value=URLDecoder.decode(pair[1]);
                        res.put(key,value);
                    }
                }
            }
        }
        catch(Exception e)
        {
            Log.e("UrlUtils",e.getMessage());
        }
        return res;
    }
}
