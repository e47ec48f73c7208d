/*
 * Wraps one inflated row so adapter code can find and set its views by id name. getView resolves a
 * name through MResource and caches the view in a map, so later lookups for that name skip
 * findViewById. The setters build on getView and return this.
 */
package com.valnonor.sdk.adapter;

import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one list row and finds its views by id name; the setters chain.
 */
public class BaseViewHolder {
    private final View itemView;
    private final Map<String, View> views = new HashMap<>();

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(String id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(MResource.getViewId(itemView.getContext(), id));
            views.put(id, view);
        }
        return (V) view;
    }

    public BaseViewHolder setText(String id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    /**
     * Passing false shows the view; INVISIBLE is never used.
     */
    public BaseViewHolder setGone(String id, boolean gone) {
        getView(id).setVisibility(gone ? View.GONE : View.VISIBLE);
        return this;
    }

    public BaseViewHolder setSelected(String id, boolean selected) {
        getView(id).setSelected(selected);
        return this;
    }
}
