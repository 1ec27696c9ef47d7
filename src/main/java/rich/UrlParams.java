package rich;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * url参数的数据结构适配类
 */

public class UrlParams
{
    /**
     * URL Parameters,not thread supported
     */
    private final Map<String,Map<Integer,Object>> params=new LinkedHashMap<String, Map<Integer, Object>>();

    private int maxCount=-1;
    /**
     * count of put values
     */
    private int count=0;
    /**
     * index,for unique
     */
    private int index=0;

    public UrlParams()
    {
    }

    /**
     * @param key
     * @param value  the value supports primitive types as String,Integer,Long,Float and so on.But not support Collection<?>
     * @throws IllegalStateException if the count of keys max than the max count setting
     */
    public void put(String key,Object value) throws IllegalStateException
    {
        if(key==null)
        { return; }
        if(!isPrimitive(value))
        { throw new IllegalArgumentException("Please use value which is primitive type like: String,Integer,Long and so on. But not Collection !"); }
        count++;
        if(maxCount>-1 && count>maxCount)
        { throw new IllegalStateException("parameters.maxCountFail: "+ maxCount); }

        Map<Integer, Object> map = params.get(key);
        if(map==null)
        {
            map=new LinkedHashMap<Integer, Object>(1);
            params.put(key,map);
        }
        if(value==null) {
            value="";
        }
        map.put(index++,value);
    }

    private boolean isPrimitive(Object value)
    {
        return value==null
                || value instanceof String
                || value instanceof Integer
                || value instanceof Long
                || value instanceof Boolean
                || value instanceof Float
                || value instanceof Double
                || value instanceof Character
                || value instanceof Byte
                || value instanceof Short
                ;
    }

    /**
     * get value
     *
     * @param key
     * @return if not set,just return empty String
     */
    public String get(String key)
    {
        Map<Integer, Object> map=params.get(key);
        if(map!=null) {
            if(map.size()==0) {
                return "";
            }else {
                Collection<Object> values=map.values();
                String value= values.iterator().next().toString();
               return (value==null || "null".equals(value))? "":value;
            }
        }else {
            return "";
        }

    }



    public Set<String> keys()
    {
        return params.keySet();
    }
}
