/*
 * Binds recommended domains to rows that toggle between join and exit, using each Domain's
 * domainCanJoined flag as the row state; the constructor sets that flag on every domain, so all
 * rows start as join. A join tap calls DomainService.joineDomain right away, while an exit tap
 * first asks for confirmation and then calls exitDomain. On success the cached user's current
 * identity gains or loses the domain, the flag flips, and notifyDataSetChanged rebinds the row.
 * Rows stay in the list either way. The button is hidden for domains whose exit is not allowed,
 * whatever their join state.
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
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.domain.service.DomainService;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DomianRecommendAdapter extends BaseAdapter {
  private Context mContext;
  private List<Domain> mDomainLists = null;

  /**
   * Marks each domain joinable, which changes the caller's Domain objects; domainLists must be
   * non-null because its size is read here.
   */
  public DomianRecommendAdapter(Context context,List<Domain> domainLists){
    mContext = context;
    mDomainLists = domainLists;
    for(int i = 0 ; i < mDomainLists.size() ;i++){
      mDomainLists.get(i).setDomainCanJoined(true);
    }
  }

  public class ViewHolder{
    public ImageView ivDomainIcon;
    public TextView tvDomainName;
    public TextView tvDomainJoinOrQuit;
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
    // The flag is read once and passed to the listener, so a tap acts on the state shown when the
    // row was last bound.
    boolean canJoined = mDomainLists.get(position).isDomainCanJoined();
    // The button's selected state mirrors its label, true for join and false for exit; domains
    // that cannot be exited get no button at all.
    if(mDomainLists.get(position).isCan_exit()){
      viewHolder.tvDomainJoinOrQuit.setVisibility(View.VISIBLE);
      if(canJoined){
        viewHolder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_join));
        viewHolder.tvDomainJoinOrQuit.setSelected(true);
      }else{
        viewHolder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_exit));
        viewHolder.tvDomainJoinOrQuit.setSelected(false);
      }
    }else{
      viewHolder.tvDomainJoinOrQuit.setVisibility(View.GONE);
    }
    // holder is passed so the success callbacks can relabel the button at once; the rebind from
    // notifyDataSetChanged then sets the same label from the flipped flag.
    viewHolder.tvDomainJoinOrQuit.setOnClickListener(new OnJoinOrQuitDomainListner(position,canJoined,viewHolder));
    String imgUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + mDomainLists.get(position).getPhoto_url();
    ImageLoader.getInstance().displayImage(imgUrl, viewHolder.ivDomainIcon);
    return convertView;
  }

  class OnJoinOrQuitDomainListner implements View.OnClickListener{

    /**
     * Snapshot of the row's flag at bind time; it chooses between join and exit when the button is
     * clicked.
     */
    private boolean isDomainCanJoined;
    private int mPosition;
    private ViewHolder holder;

    public OnJoinOrQuitDomainListner(int position,boolean isCanJoine,ViewHolder holder){
      mPosition = position;
      isDomainCanJoined = isCanJoine;
      this.holder = holder;
    }

    @Override public void onClick(View v) {
      // Joining needs no confirmation; only exiting opens the dialog below.
      if(isDomainCanJoined){
        new DomainService().joineDomain(mContext, Integer.toString(
          mDomainLists.get(mPosition).getId()), new WBViewCallBack(mContext) {
          // Failure leaves the flag, the label and the cache as they were.
          @Override public void failure(MXError error) {
            super.failure(error);
          }

          @Override public void success(Object object) {
            super.success(object);
            // addDomain runs first, so the cached identity holds the new domain before the row is
            // redrawn; the flag then flips to false, so the next bind shows exit.
            addDomain(mPosition);
            holder.tvDomainJoinOrQuit.setText(this.mContext.getResources().getString(R.string.mx_domain_exit));
            holder.tvDomainJoinOrQuit.setSelected(false);
            WBSysUtils.toast(this.mContext, this.mContext.getResources().getString(R.string.mx_domain_search_joined),android.widget.Toast.LENGTH_SHORT);
            mDomainLists.get(mPosition).setDomainCanJoined(false);
            DomianRecommendAdapter.this.notifyDataSetChanged();
          }
        });
      }else{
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
              new DomainService().exitDomain(mContext,
                Integer.toString(mDomainLists.get(mPosition).getId()), new WBViewCallBack(mContext) {
                  @Override
                  public void failure(MXError error) {
                    super.failure(error);
                  }
                  @Override
                  public void success(Object object) {
                    super.success(object);
                    // Unlike the plain domain list, the row is kept here; its flag returns to true
                    // so it is offered for joining again.
                    removeDomain(mPosition);
                    holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_join));
                    holder.tvDomainJoinOrQuit.setSelected(true);
                    mDomainLists.get(mPosition).setDomainCanJoined(true);
                    DomianRecommendAdapter.this.notifyDataSetChanged();
                  }
                });
            }
          });
        builder.create();
        builder.setCancelable(false);
        builder.show();
      }
    }
  }

  /**
   * Unlike the constructor, this does not reset domainCanJoined, so new domains keep whatever flag
   * they carry; it also triggers no redraw.
   */
  public void setmDomainLists(List<Domain> mDomainLists) {
    this.mDomainLists = mDomainLists;
  }

  /**
   * Adds the row's domain to the cached user's current identity and caches the account again.
   * Expects a cached user with a current identity, since neither is checked for null here.
   */
  private void addDomain(int position){
    //add domain according to userAccout
    UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
    UserIdentity userIdentity = userAccount.getCurrentIdentity();
    userIdentity.addDomain(mDomainLists.get(position));
    userAccount.setCurrentIdentity(userIdentity);
    //update userAccount's identity
    MXCacheManager.getInstance().cacheUser(userAccount);
  }

  /**
   * The id is matched as a string key, and a remaining joined domain, if any, becomes current.
   * Needs a non-empty list.
   */
  private void removeDomain(int position){
    //remove domain according to userAccount
    String domainID = String.valueOf(mDomainLists.get(position).getId());
    final UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
    // Without a cached user or a current identity, nothing is removed or saved.
    if(userAccount != null && userAccount.getCurrentIdentity() != null){
      UserIdentity userIdentity = userAccount.getCurrentIdentity();
      Map<String, Domain> domainMap = userIdentity.getDomainMap();
      // Iterator removal lets the key set shrink during the walk without a concurrent modification
      // error.
      Iterator<String> keys = domainMap.keySet().iterator();
      while(keys.hasNext()){
        String key = keys.next();
        if(domainID.equals(key)){
          keys.remove();
          domainMap.remove(key);
        }
      }
      // Writing the map back and caching the account again persists the drop.
      userIdentity.setDomainMap(domainMap);
      userAccount.setCurrentIdentity(userIdentity);
      //update userAccount's identity
      MXCacheManager.getInstance().cacheUser(userAccount);
      //set current domain id
      if(!domainMap.isEmpty()){
        // The new current id belongs to whichever domain the map's iteration yields first, so the
        // choice depends on the map's ordering; when the map is now empty, the saved id is left
        // unchanged.
        MXKit.getInstance().saveCurrentDomainId(mContext,domainMap.values().iterator().next().getId());
      }
    }
  }
}
