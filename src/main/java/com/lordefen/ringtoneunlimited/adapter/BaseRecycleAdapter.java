/*
 * Provides a base RecyclerView adapter that copies the given items into a working list plus a
 * second list, and reports the item count from the working list. It also reads the full-version
 * purchase identifier from string resources, so that subclasses can check ownership when they bind
 * rows.
 */
package com.lordefen.ringtoneunlimited.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.app.App;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecycleAdapter<T, V extends BaseRecycleAdapter.ViewHolder> extends RecyclerView.Adapter<V> {

    protected List<T> objects = new ArrayList<>();
    protected List<T> originObjects;
    protected String fullVersionSku;

    /**
     * Both lists are new ArrayLists filled from the argument, so later changes to the caller's
     * list do not reach this adapter.
     */
    public BaseRecycleAdapter(List<T> objects) {
        this.objects.addAll(objects);
        originObjects = new ArrayList<>();
        originObjects.addAll(objects);
        // App.getApp() is only set in Application.onCreate, so adapters must be constructed after
        // the application has started.
        fullVersionSku = App.getApp().getString(R.string.full_version_sku);
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    protected T getItem(int position) {
        return objects.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void setItem(T item) {
        }
    }
}
