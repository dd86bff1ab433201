/*
 * Shows a RecyclerView list of people, one row each with an avatar and a name, and opens a
 * person's info screen when their row is tapped. onCreateViewHolder inflates the row layout and
 * the holder looks up its two views once; onBindViewHolder takes the person at the position and
 * hands it to bindPerson, which fills the row. The list passed to the constructor is the adapter's
 * only data.
 */
package com.welbefen.kit.internal.circle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

import unnamed.MXUrlUtils;

public final class ConcernedPeopleAdapter extends RecyclerView.Adapter<ConcernedPeopleAdapter.ConcernedPeopleViewHolder> {

    /**
     * Kept by reference, so changes a caller makes to this list show only after the adapter is
     * notified.
     */
    private final List<CachePerson> people;

    public ConcernedPeopleAdapter(List<CachePerson> people) {
        this.people = people;
    }

    private void bindPerson(ConcernedPeopleViewHolder holder, CachePerson person) {
        ImageLoader.getInstance().displayImage(MXUrlUtils.resolveUrl(person.getAvatar_url()), holder.avatarView);
        holder.nameView.setText(person.getName());
        // A new listener is set on each bind, replacing the one left from the person the recycled
        // row showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WBSysUtils.viewPersonInfo(v.getContext(), person.getPersonID());
            }
        });
        holder.itemView.setBackground(null);
    }

    @Override
    public int getItemCount() {
        return people.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ConcernedPeopleViewHolder holder, int position) {
        CachePerson person = people.get(position);
        if (person != null) {
            bindPerson(holder, person);
        }
    }

    @NonNull
    @Override
    public ConcernedPeopleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ConcernedPeopleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_circle_concerned_people_item, parent, false));
    }

    /**
     * Field initializers run after super(itemView), so itemView is already set when these
     * findViewById lookups run.
     */
    static class ConcernedPeopleViewHolder extends RecyclerView.ViewHolder {

        final ImageView avatarView = itemView.findViewById(R.id.avatar);
        final MXVariableTextView nameView = itemView.findViewById(R.id.personName);

        ConcernedPeopleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
