/*
 * Builds an expandable tree node whose values, including its child list, live in a key-value map.
 * Nodes are made through build(), start collapsed, and are filled with chained setField calls.
 * getChildNode reads the CHILDNODE entry.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyBaseExpandNode extends BaseExpandNode {
    /**
     * Holds every value of the node, under any key type. Keys are matched by equals and hashCode.
     */
    private final HashMap<Object, Object> expandNodeFields = new HashMap();

    /**
     * Private, so build() is the only way to create a node, and every node starts collapsed.
     */
    private MyBaseExpandNode() {
        setExpanded(false);
    }

    public static final MyBaseExpandNode build() {
        return new MyBaseExpandNode();
    }

    /**
     * Unchecked cast. The caller's target type decides T, and a wrong type fails at the caller's
     * assignment.
     */
    public final <T> T getField(Object key) {
        return (T) expandNodeFields.get(key);
    }

    public final MyBaseExpandNode setField(Object key, Object value) {
        expandNodeFields.put(key, value);
        return this;
    }


    @Override
    public List<BaseNode> getChildNode() {
        // With no CHILDNODE set, each call returns a new empty list, so children added to that
        // list are not kept. Use setField instead.
        if (getField(ExpandNodeFields.CHILDNODE) == null) {
            return new ArrayList<BaseNode>();
        }
        return getField(ExpandNodeFields.CHILDNODE);
    }

}
