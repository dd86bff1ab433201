/*
 * Binds a list of Domain items to list rows that show an icon, a name and a join/exit toggle, and
 * drives joining and leaving through DomainService. getView fills a reused ViewHolder for each row
 * and attaches a fresh click listener that captures the row position and whether the domain can
 * currently be joined. A click either sends a join request or, after a confirmation dialog, an
 * exit request. On success the cached user identity in MXCacheManager is updated, the row's Domain
 * flag is flipped and notifyDataSetChanged rebinds the list so the button matches the new state.
 */
package com.welbefen.kit.ui.domain.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.domain.service.DomainService;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DomianSearchAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing list shared by row binding and click handlers; positions index straight into it, so
     * listeners bound before a replacement point at the same index in the new list.
     */
    private List<Domain> mDomainLists;

    public DomianSearchAdapter(Context context, List<Domain> domainLists) {
        this.mContext = context;
        this.mDomainLists = domainLists;
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the ListView shows no rows instead of failing.
        if (mDomainLists == null) {
            return 0;
        } else {
            return mDomainLists.size();
        }
    }

    @Override
    public Object getItem(int position) {

        return mDomainLists.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its three child views looked up once, then stored as the tag;
        // a recycled row takes its holder from the tag and skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_list_domain, null);
            holder.ivDomainIcon = (ImageView) convertView.findViewById(R.id.iv_item_list_domain_icon);
            holder.tvDomainName = (TextView) convertView.findViewById(R.id.tv_item_list_domain_name);
            holder.tvDomainJoinOrQuit = (TextView) convertView.findViewById(R.id.tv_item_list_domain_join_or_exit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvDomainName.setText(mDomainLists.get(position).getName());
        // Read on every bind and handed to the listener, so a click acts on the state shown when
        // the row was last bound; a joinable row reads true here, gets the join label in the
        // selected style, and its click sends a join request.
        final boolean flag = mDomainLists.get(position).isDomainCanJoined();
        // can_exit from the server decides whether the toggle appears at all; when it is false the
        // button is hidden, though the listener below is still attached.
        if (mDomainLists.get(position).isCan_exit()) {
            holder.tvDomainJoinOrQuit.setVisibility(View.VISIBLE);
            if (flag) {
                holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_join));
                holder.tvDomainJoinOrQuit.setSelected(true);
            } else {
                holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_exit));
                holder.tvDomainJoinOrQuit.setSelected(false);
            }
        } else {
            holder.tvDomainJoinOrQuit.setVisibility(View.GONE);
        }

        // A new listener is made on every bind, replacing the one left from the row's previous
        // position when the view is recycled.
        holder.tvDomainJoinOrQuit.setOnClickListener(new OnJoinOrQuitDomainListner(position, flag, holder));

        // The icon address is the configured server host followed directly by the domain's
        // photo_url, with no separator inserted.
        String imgPathUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + mDomainLists.get(position)
                .getPhoto_url();

        ImageLoader.getInstance().displayImage(imgPathUrl, holder.ivDomainIcon);

        return convertView;
    }

    /**
     * 加入domain
     */
    private void addDomain(int position) {
        // Only the cache is touched: the domain is added to the current identity and the whole
        // account is cached again; with no current user or no current identity nothing happens.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null) {
            if (userAccount.getCurrentIdentity() != null) {
                UserIdentity identity = userAccount.getCurrentIdentity();
                identity.addDomain(mDomainLists.get(position));
                userAccount.setCurrentIdentity(identity);
                MXCacheManager.getInstance().cacheUser(userAccount);
            }
        }
    }

    /**
     * 退出domain
     */
    private void removeDomain(int position) {
        // Keys of the identity's domain map are compared against the id as a decimal string, so id
        // 42 matches key "42".
        String domainID = String.valueOf(mDomainLists.get(position).getId());
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null) {
            if (userAccount.getCurrentIdentity() != null) {
                UserIdentity identity = userAccount.getCurrentIdentity();
                Map<String, Domain> mDomainMap = identity.getDomainMap();
                // Entries are removed through the iterator so the loop can delete while it walks
                // the key set without a ConcurrentModificationException.
                for (Iterator<String> it = mDomainMap.keySet().iterator(); it.hasNext(); ) {
                    String key = it.next();
                    if (domainID.equals(key)) {
                        it.remove();
                        mDomainMap.remove(key);
                    }
                }
                // The edited map and identity are written back and the account cached again so
                // later reads of the current user no longer list the domain.
                identity.setDomainMap(mDomainMap);
                userAccount.setCurrentIdentity(identity);
                MXCacheManager.getInstance().cacheUser(userAccount);

                /**
                 * 将仍已加入的第一个domain的ID保存为当前domain
                 */
                if (!mDomainMap.isEmpty()) {
                    // Which domain becomes current depends on the map's iteration order; when the
                    // last domain is left the map is empty and the saved current id stays as it
                    // was.
                    MXKit.getInstance().saveCurrentDomainId(mContext, mDomainMap.values().iterator().next().getId());
                }
            }
        }

    }

    /**
     * Swaps the backing list without refreshing; notifyDataSetChanged has to follow so the row
     * count and bindings match the new list.
     */
    public void setmDomainInfo(List<Domain> domainLists) {

        this.mDomainLists = domainLists;
    }

    public class ViewHolder {

        public ImageView ivDomainIcon;
        public TextView tvDomainName;
        public TextView tvDomainJoinOrQuit;

    }

    /**
     * Click handler for one row's toggle, holding the position, the joinable flag and the holder
     * as they were at bind time.
     */
    class OnJoinOrQuitDomainListner implements View.OnClickListener {

        private int mPosition;
        private boolean isDomainCanJoined;
        private ViewHolder holder;

        public OnJoinOrQuitDomainListner(int position, boolean domainCanJoined, ViewHolder holder) {

            this.mPosition = position;
            this.isDomainCanJoined = domainCanJoined;
            this.holder = holder;

        }

        @Override
        public void onClick(View v) {

            // A joinable row sends the join request at once; otherwise the exit request is sent
            // only after the user accepts the confirmation dialog.
            if (isDomainCanJoined) {

                DomainService service = new DomainService();
                service.joineDomain(mContext, Integer.toString(mDomainLists.get(mPosition).getId()), new WBViewCallBack(mContext) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object result) {
                        // The base WBViewCallBack handling runs first, then the cache, button and
                        // model are updated.
                        super.success(result);
                        // 加入domain
                        addDomain(mPosition);
                        // 按钮显示为退出
                        holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_exit));
                        holder.tvDomainJoinOrQuit.setSelected(false);

                        WBSysUtils.toast(mContext, mContext.getResources().getString(R.string.mx_domain_search_joined), Toast.LENGTH_SHORT);

                        // The model flag is flipped as well as the button, because
                        // notifyDataSetChanged rebinds rows from the list and would otherwise
                        // bring the join label back.
                        mDomainLists.get(mPosition).setDomainCanJoined(false);
                        notifyDataSetChanged();

                    }

                });
            } else {

                // The setter chain's result is cast back to MXDialog.Builder so create,
                // setCancelable and show can be called on it.
                MXDialog.Builder builder = (MXDialog.Builder) new MXDialog.Builder(mContext).setMessage(mContext.getResources().getString(R.string
                        .mx_domain_search_exit_or_not)).setNegativeButton(mContext.getString(R.string
                        .mx_cancel), new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        }).setPositiveButton(mContext.getString(R.string.mx_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog closes before the exit request starts; its outcome
                                // arrives later through the callback.
                                dialog.dismiss();
                                DomainService service = new DomainService();
                                service.exitDomain(mContext,
                                        Integer.toString(mDomainLists.get(mPosition).getId()),
                                        new WBViewCallBack(mContext) {

                                            @Override
                                            public void failure(MXError error) {
                                                super.failure(error);
                                            }

                                            @Override
                                            public void success(Object result) {
                                                super.success(result);
                                                // On success the cached identity drops the domain,
                                                // then button and model switch back to joinable so a
                                                // rebind keeps the join label.
                                                removeDomain(mPosition);
                                                holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string
                                                        .mx_domain_join));
                                                holder.tvDomainJoinOrQuit.setSelected(true);
                                                mDomainLists.get(mPosition).setDomainCanJoined(true);
                                                notifyDataSetChanged();

                                            }
                                        });

                            }
                        });
                builder.create();
                // Not cancelable, so the dialog closes only through its Cancel or OK button.
                builder.setCancelable(false);
                builder.show();

            }
        }
    }

}
