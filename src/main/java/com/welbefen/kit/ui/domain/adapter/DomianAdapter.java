/*
 * Binds a list of domains to rows that show each domain's name, an icon loaded from the server
 * host plus the domain's photo path, and an exit button that is visible only when the domain
 * allows exiting. Tapping exit opens a confirmation dialog, and confirming it calls
 * DomainService.exitDomain. On success the domain is dropped from the cached user's current
 * identity, a new current domain id is saved, and the row is removed from the list before the view
 * is refreshed. The adapter keeps the caller's list object itself, so that removal changes the
 * caller's list in place.
 */
package com.welbefen.kit.ui.domain.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.domain.service.DomainService;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DomianAdapter extends BaseAdapter {
  private Context mContext;
  /**
   * The same list object the caller passed or set; rows are removed from it directly after a
   * successful exit.
   */
  private List<Domain> mDomainLists = null;

  public DomianAdapter(Context context,List<Domain> domainLists){
    mContext = context;
    mDomainLists = domainLists;
  }

  /**
   * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
   */
  class ViewHolder{
    ImageView ivDomainIcon;
    TextView tvDomainName;
    TextView tvDomainJoinOrQuit;
  }

  @Override public int getCount() {
    return mDomainLists == null ? 0 : mDomainLists.size();
  }

  @Override public Object getItem(int position) {
    return mDomainLists.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    // A null convertView means there is no row to recycle, so item_list_domain is inflated and its
    // holder is stored as the tag; otherwise the holder saved earlier is reused.
    if(convertView == null){
      viewHolder = new ViewHolder();
      convertView = View.inflate(mContext, R.layout.item_list_domain,null);
      viewHolder.ivDomainIcon = (ImageView) convertView.findViewById(R.id.iv_item_list_domain_icon);
      viewHolder.tvDomainName = (TextView) convertView.findViewById(R.id.tv_item_list_domain_name);
      viewHolder.tvDomainJoinOrQuit = (TextView) convertView.findViewById(R.id.tv_item_list_domain_join_or_exit);
      convertView.setTag(viewHolder);
    }else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    viewHolder.tvDomainName.setText(mDomainLists.get(position).getName());
    viewHolder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_exit));
    // A new listener is set on every bind because a recycled row would otherwise keep the position
    // of the item it showed before.
    viewHolder.tvDomainJoinOrQuit.setOnClickListener(new OnExitDomainListner(position));
    if(mDomainLists.get(position).isCan_exit()){
      viewHolder.tvDomainJoinOrQuit.setVisibility(View.VISIBLE);
    }else{
      viewHolder.tvDomainJoinOrQuit.setVisibility(View.GONE);
    }
    // The icon URL is plain concatenation, so host "H" and photo path "/a.png" give "H/a.png"; any
    // separator must come from one of the two parts.
    String imgUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + mDomainLists.get(position).getPhoto_url();
    ImageLoader.getInstance().displayImage(imgUrl, viewHolder.ivDomainIcon);
    return convertView;
  }

  class OnExitDomainListner implements View.OnClickListener{
    /**
     * Row index captured when the row was bound; notifyDataSetChanged after each removal makes the
     * list rebind rows with their new positions.
     */
    private int mPosition;
    public OnExitDomainListner(int position) {
      mPosition = position;
    }
    @Override public void onClick(View v) {
      MXDialog.Builder builder = (MXDialog.Builder) new MXDialog.Builder(mContext).setMessage(
        mContext.getResources().getString(R.string.mx_domain_search_exit_or_not)).setNegativeButton(
        mContext.getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).setPositiveButton(mContext.getString(R.string.mx_ok),
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            new DomainService().exitDomain(mContext, Integer.toString(mDomainLists.get(mPosition).getId()),
                new WBViewCallBack(mContext) {
                  @Override
                  public void failure(MXError error) {
                    super.failure(error);
                  }
                  @Override
                  public void success(Object object) {
                    super.success(object);
                    // removeDomain must run before the row is removed, since it reads mDomainLists
                    // at this position and picks the next current domain from the list as it still
                    // stands.
                    removeDomain(mPosition);
                    mDomainLists.remove(mPosition);
                    DomianAdapter.this.notifyDataSetChanged();
                  }
                });
          }
        });
      builder.create();
      builder.setCancelable(false);
      builder.show();
    }
  }

  /**
   * Replaces the list reference without calling notifyDataSetChanged, so the caller must do that
   * to redraw.
   */
  public void setmDomainLists(List<Domain> mDomainLists) {
    this.mDomainLists = mDomainLists;
  }

  /**
   * Drops the domain from the current identity's domain map, caches the user again and saves the
   * list's first other domain as current. Does nothing without a current user or identity. Needs a
   * non-empty list because of get(0).
   */
  private void removeDomain(int position){
    //remove domain according to userAccount
    String domainID = String.valueOf(mDomainLists.get(position).getId());
    final UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
    if(userAccount != null && userAccount.getCurrentIdentity() != null){
      UserIdentity userIdentity = userAccount.getCurrentIdentity();
      Map<String, Domain> domainMap = userIdentity.getDomainMap();
      // Removal goes through the iterator so the key set can shrink during the walk without a
      // concurrent modification error.
      Iterator<String> keys = domainMap.keySet().iterator();
      while(keys.hasNext()){
        String key = keys.next();
        if(domainID.equals(key)){
          keys.remove();
          domainMap.remove(key);
        }
      }
      // Writing the map and identity back and then caching the account persists the removal. With
      // position 0 in a 3-row list, the id then saved as current is row 1's; for any other
      // position it is row 0's.
      userIdentity.setDomainMap(domainMap);
      userAccount.setCurrentIdentity(userIdentity);
      //update userAccount's identity
      MXCacheManager.getInstance().cacheUser(userAccount);
      //set current domain id: the first that stays, as the caller drops this row after
      MXKit.getInstance().saveCurrentDomainId(mContext,mDomainLists.get(position == 0 && mDomainLists.size() > 1 ? 1 : 0).getId());
    }
  }
}
