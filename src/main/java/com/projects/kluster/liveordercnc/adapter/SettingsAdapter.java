/*
 * Backs a list of options that callers add one at a time. addModels appends a model and notifies
 * the list so it redraws. getView fills a recycled or newly inflated settings_list_item row from
 * the model at that position.
 */
package com.projects.kluster.liveordercnc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.model.SettingsModel;

import java.util.ArrayList;

/**
 * A list of options, each an icon, a title and a subtitle; an option's item id is its model's id.
 */
public class SettingsAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<SettingsModel> models = new ArrayList<>();

    public SettingsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends in call order and keeps duplicates. Each call triggers a redraw, so adding many
     * options means one notify per option.
     */
    public void addModels(SettingsModel model) {
        models.add(model);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the model, not the position, so the list's click callback receives the
        // option id; e.g. the third option built with id 7 reports 7.
        return models.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list has no row to recycle, and passes attachToRoot false so the
        // list attaches the row itself. All three views are set on every call, so a recycled row
        // keeps none of its old values.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.settings_list_item, parent, false);
        SettingsModel model = models.get(position);
        ((ImageView) view.findViewById(R.id.settings_icon)).setImageResource(model.getDrawable());
        ((TextView) view.findViewById(R.id.settings_title)).setText(model.getTitle());
        ((TextView) view.findViewById(R.id.settings_subtitle)).setText(model.getSubtitle());
        return view;
    }
}
