/*
 * Builder fills a single entity and hands out that same instance, and setField returns the row
 * itself, so calls chain during building and after.
 */
package com.pelnotra.supplieshousekeeper.ui.recycle;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.HashMap;

/**
 * A list row that keeps its data in a key/value map. The MultipleFields.ITEM_TYPE value picks the
 * row layout.
 */
public class MultipleItemEntity implements MultiItemEntity {
    private final HashMap<Object, Object> multipleFields = new HashMap<>();

    private MultipleItemEntity() {
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getItemType() {
        // Unboxing throws NullPointerException if ITEM_TYPE was never set, so every row needs that
        // field before the adapter asks for its type.
        return (int) multipleFields.get(MultipleFields.ITEM_TYPE);
    }

    public final <T> T getField(Object key) {
        // Unchecked cast: a wrong T fails with ClassCastException only where the caller uses the
        // value.
        return (T) multipleFields.get(key);
    }

    public final MultipleItemEntity setField(Object key, Object value) {
        multipleFields.put(key, value);
        return this;
    }

    public static final class Builder {
        private final MultipleItemEntity entity = new MultipleItemEntity();

        private Builder() {
        }

        public final Builder setField(Object key, Object value) {
            entity.setField(key, value);
            return this;
        }

        public final MultipleItemEntity build() {
            // Returns the same instance on every call, so later setField calls on this Builder
            // change rows already built.
            return entity;
        }
    }
}
