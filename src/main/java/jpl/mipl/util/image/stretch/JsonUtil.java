/*
 * Turns a JSON string into plain Java collections, with every JSON object becoming a HashMap and
 * every JSON array an ArrayList at any depth. convert parses with json-simple, then walks the tree
 * breadth-first with a queue. json2Map and json2List make shallow copies, and each nested
 * container is replaced in its parent copy before it is queued.
 */
package jpl.mipl.util.image.stretch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class JsonUtil
{
    public static Object convert(String json)
    {
        Object root = JSONValue.parse(json);

        // Returns null when json-simple yields null for the text; a scalar root such as a number
        // or string skips the loop and is returned as parsed.
        if (root == null)
            return null;

        Queue<Object> containerQ = new LinkedList<Object>();

        if (root instanceof JSONObject)
        {
            root = json2Map(root);
            containerQ.add(root);
        }
        else if (root instanceof JSONArray)
        {
            root = json2List(root);
            containerQ.add(root);
        }

        // Example for {"a":[{"b":1}]}: the root map is dequeued and its JSONArray value becomes an
        // ArrayList, which is stored back and queued. That list's JSONObject element then becomes
        // a HashMap, set at index 0 and queued. The inner map holds no containers, so the queue
        // empties.
        while (!containerQ.isEmpty())
        {
            Object container = containerQ.remove();

            if (container instanceof Map)
            {
                Iterator<Map.Entry> entries = ((Map) container).entrySet().iterator();

                while (entries.hasNext())
                {
                    Map.Entry entry = entries.next();

                    Object v = entry.getValue();

                    if (v instanceof JSONObject)
                    {
                        v = json2Map(v);
                        containerQ.add(v);
                        // setValue replaces only the value and leaves the key set unchanged, so
                        // changing entries while iterating the HashMap is allowed.
                        entry.setValue(v);
                    }
                    else if (v instanceof JSONArray)
                    {
                        v = json2List(v);
                        containerQ.add(v);
                        entry.setValue(v);
                    }
                }
            }
            else if (container instanceof List)
            {
                List l = (List) container;

                for (int i = 0; i < l.size(); i++)
                {
                    Object o = l.get(i);

                    if (o instanceof JSONObject)
                    {
                        o = json2Map(o);
                        containerQ.add(o);
                        l.set(i,o);
                    }
                    else if (o instanceof JSONArray)
                    {
                        o = json2List(o);
                        containerQ.add(o);
                        l.set(i,o);
                    }
                }
            }
        }

        return root;
    }

    /**
     * Copies top-level entries only, leaving nested values as the same json-simple objects for
     * convert to replace; returns null for anything but a JSONObject.
     */
    private static Map<Object, Object> json2Map(Object json)
    {
        if (json instanceof JSONObject)
        {
            JSONObject jo = (JSONObject) json;

            HashMap<Object, Object> map = new HashMap<Object, Object>();

            Iterator<Map.Entry<Object, Object>> entries = jo.entrySet().iterator();

            while (entries.hasNext())
            {
                Map.Entry<Object, Object> entry = entries.next();

                map.put(entry.getKey(), entry.getValue());
            }

            return map;
        }
        else
            return null;
    }

    private static List<Object> json2List(Object json)
    {
        if (json instanceof JSONArray)
        {
            JSONArray ja = (JSONArray) json;

            ArrayList<Object> list = new ArrayList<Object>(ja.size());

            for (int i = 0; i < ja.size(); i++)
                list.add(ja.get(i));

            return list;
        }
        else
            return null;
    }
}
