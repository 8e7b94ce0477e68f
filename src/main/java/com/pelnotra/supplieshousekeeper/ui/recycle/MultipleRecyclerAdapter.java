/*
 * Base for the multi-layout list adapters. The constructor passes the rows to
 * BaseMultiItemQuickAdapter and then calls addView, where each subclass registers its layout per
 * item type and its clickable child views; convert then binds each row by its type.
 */
package com.pelnotra.supplieshousekeeper.ui.recycle;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.LinkedList;
import java.util.List;

/**
 * @Description recyclerview 适配器多布局类型
 */
public abstract class MultipleRecyclerAdapter extends BaseMultiItemQuickAdapter<MultipleItemEntity, MultipleViewHolder> implements LoadMoreModule {
    public MultipleRecyclerAdapter(List<MultipleItemEntity> dataList) {
        super(dataList);
        // Runs before any subclass field initialisers, since it is called from this constructor.
        addView();
    }

    protected abstract void addView();

    public void addEntityToFirst(MultipleItemEntity multipleItemEntity) {
        // Prepends only when the backing list is a LinkedList; otherwise nothing changes, and no
        // redraw is requested in either case.
        if (getData() instanceof LinkedList) {
            ((LinkedList<MultipleItemEntity>) getData()).addFirst(multipleItemEntity);
        }
    }


    public void refresh(List<MultipleItemEntity> list) {
        // If the given list is the same object the adapter already holds, clearing first empties
        // the caller's list too.
        getData().clear();
        setNewInstance(list);
        notifyDataSetChanged();
    }

    public void addList(List<MultipleItemEntity> list) {
        getData().clear();
        setNewInstance(list);
        notifyDataSetChanged();
    }

    public void addItem(MultipleItemEntity entity) {
        getData().add(entity);
        notifyDataSetChanged();
    }

    @Override
    protected abstract void convert(MultipleViewHolder multipleViewHolder, MultipleItemEntity multipleItemEntity);
}
