package com.pelnotra.supplieshousekeeper.adapter;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.module.LoadMoreModule;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Tree adapter over MyBaseExpandNode rows with load-more. A row's ExpandNodeFields.TYPE picks the
 * node provider with that item view type.
 */
public abstract class BaseNodeTreeAdapter extends BaseNodeAdapter implements LoadMoreModule {

    public BaseNodeTreeAdapter() {
        super(null);
    }

    @Override
    protected int getItemType(@NotNull List<? extends BaseNode> data, int position) {
        MyBaseExpandNode node = (MyBaseExpandNode) data.get(position);
        return node.<Integer>getField(ExpandNodeFields.TYPE);
    }
}
