/*
 * Represents one entry in the app store and app center lists. An entry is either a real app
 * described by server fields, or a UI-only item such as a placeholder, big placeholder, no-data
 * placeholder, recent-use row or add button, chosen by boolean flags. It plugs into the draggable
 * list through DraggableItem, where only placeholders refuse to be dragged. Identity is app_id
 * alone: equals and hashCode both use it, so items without an id never match anything.
 * getAvatar_url resolves a stored relative path against the server host on each call, while
 * getAvatarUrlForCopy returns the stored value.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXKit;

import java.io.Serializable;
import java.util.List;

import unnamed.BaseAppItem;
import unnamed.DraggableItem;

/**
 * Because the class is Serializable, every field, including the List fields, must hold
 * serializable values when an instance is written out. The fixed serialVersionUID keeps instances
 * serialized earlier readable after compatible field additions.
 */
public class AppInfo extends BaseAppItem implements Serializable, DraggableItem , Cloneable{

    private static final long serialVersionUID = -8157224198218252741L;

    /**
     * Exposes the fixed id; changing its value makes AppInfo data serialized earlier fail to
     * deserialize.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Delegates copying to the superclass clone and narrows the result to AppInfo. The declared
     * return type is still Object, so callers must cast.
     */
    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        return (AppInfo)super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on app_id. It is true when the argument's app_id is non-empty and
        // equal to this one's. An item with an empty app_id, such as a placeholder, is never equal
        // to anything, not even itself. A null or non-AppInfo argument is never equal.
        if (!(obj instanceof AppInfo)) {
            return false;
        }
        AppInfo appInfo = (AppInfo) obj;
        if (!TextUtils.isEmpty(appInfo.getApp_id()) && appInfo.getApp_id().equals(getApp_id())) {
            return true;
        }
        return false;
    }

    /**
     * Hashes app_id only, matching equals, so HashMap and HashSet work; a null app_id hashes to 0.
     * Items with no id share a bucket but stay unequal, so a set can hold several distinct
     * placeholders.
     */
    @Override
    public int hashCode() {
        return app_id == null ? 0 : app_id.hashCode();
    }

    //运行主文件
    private String android_launcher;

    //场景ID
    private int scenario_id = 1000;

    //support intranet
    private boolean intranet_enable = true;

    //support internet
    private boolean internet_enable = true;

    //移动门户标示符ID
    private String app_id;

    //由WBnetwork配发，唯一OID
    private int oid;

    //移动门户名称
    private String name;

    //移动门户ID
    private int id;

    private List<String> categories;
    //移动门户描述
    private String description;
    //应用类型
    private int type;
    //下载更新的包地址
    private String url;

    //"Y" or "N"
    private String commonUse = "Y";

    //版本号
    private String version;

    //版本号
    private int version_code;

    //应用ID列表
    private List<String> apps;

    private boolean auth_enable;

    private boolean hidden;

    private boolean is_default_install;

    //当前用户id
    private int current_user_id;

    private boolean bundled_install;

    //网络ID
    private int network_id;

    //指纹
    private String max_version_fingerprint;

    //包大小
    private long max_version_size;

    //Base64的字符串
    private String avatar_base64;

    //头像地址
    private String avatar_url;

    private int depth;

    //flipper头像
    private String flipper_avatar_url;

    private int show_in_flipper;

    private String package_name;
    // 更新信息
    private String upgrade_info_url;
    //应用顺序
    private int app_order;

    //是否站位，用于生成RecycleView的空格，防止在拖拽的时候其他的item去填补空缺
    private boolean isPlaceHolder=false;

    //是否是应用中心最后一个添加按钮
    private boolean appCenterAddButton =false;

    //应用市场额外的字段，该条目属于哪个分类应用
    private String belongCategoryAppId;

    //应用市场中，是否是其他第三方应用类型的进行特殊处理
    //即使用AppInfo表示Category分类，下面有子条目 && 代替了Category显示UI,子条目才拖拽！
    private boolean isOtherCategory=false;

    //应用市场中的应用中心， 第一个应用的最近使用
    private boolean isRecently =false;

    //适用应用中心的isRecently和isOtherCategory大占位
    private boolean bigPlaceHolder =false;

    //UI进行数据处理的时候插入的，原始数据没有
    private boolean noDataPlaceHolder=false;
    /**
     * Starts null and changes only through setProgressText; nothing in the class derives it.
     */
    private String progressText = null;

    /**
     * This flag is independent of isPlaceHolder, so a big placeholder can still be dragged unless
     * the placeholder flag is also set.
     */
    public boolean isBigPlaceHolder() {
        return bigPlaceHolder;
    }

    public void setBigPlaceHolder(boolean bigPlaceHolder) {
        this.bigPlaceHolder = bigPlaceHolder;
    }

    public boolean isOtherCategory() {
        return isOtherCategory;
    }

    public void setOtherCategory(boolean otherCategory) {
        isOtherCategory = otherCategory;
    }

    public boolean isRecently() {
        return isRecently;
    }

    public void setRecently(boolean recently) {
        isRecently = recently;
    }

    public String getBelongCategoryAppId() {
        return belongCategoryAppId;
    }

    public void setBelongCategoryAppId(String belongCategoryAppId) {
        this.belongCategoryAppId = belongCategoryAppId;
    }

    /**
     * noDataPlaceHolder is likewise separate from isPlaceHolder and has no effect on isCanDrag.
     */
    public boolean isNoDataPlaceHolder() {
        return noDataPlaceHolder;
    }

    public void setNoDataPlaceHolder(boolean noDataPlaceHolder) {
        this.noDataPlaceHolder = noDataPlaceHolder;
    }

    /**
     * Every item, placeholders included, may move and switch between lists; only isCanDrag depends
     * on state.
     */
    @Override
    public boolean isCanMove() {
        return true;
    }

    @Override
    public boolean isCanChangeRecycler() {
        return true;
    }

    //占位条目不可拖拽
    @Override
    public boolean isCanDrag() {
        // Reads the placeholder flag live, so setPlaceHolder changes draggability at once with no
        // other state to update.
        return !isPlaceHolder;
    }

    public boolean isPlaceHolder() {
        return isPlaceHolder;
    }

    public void setPlaceHolder(boolean placeHolder) {
        isPlaceHolder = placeHolder;
    }

    public String getAndroid_launcher() {
        return android_launcher;
    }

    public int getScenario_id() {
        return scenario_id;
    }

    /**
     * Both network flags start true, so an item built without setters counts as usable on both
     * intranet and internet.
     */
    public boolean isIntranet_enable() {
        return intranet_enable;
    }

    public boolean isInternet_enable() {
        return internet_enable;
    }

    public String getApp_id() {
        return app_id;
    }

    public int getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns Y when never set.
     */
    public String getCommonUse() {
        return commonUse;
    }

    public String getVersion() {
        return version;
    }

    public int getVersion_code() {
        return version_code;
    }

    /**
     * Returns the stored list itself, so edits through it change this item.
     */
    public List<String> getApps() {
        return apps;
    }

    public boolean isAuth_enable() {
        return auth_enable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isIs_default_install() {
        return is_default_install;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public boolean isBundled_install() {
        return bundled_install;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public String getMax_version_fingerprint() {
        return max_version_fingerprint;
    }

    public long getMax_version_size() {
        return max_version_size;
    }

    public String getAvatar_base64() {
        return avatar_base64;
    }

    public String getAvatar_url() {
        if (avatar_url != null && !"".equals(avatar_url)){
            if (avatar_url.startsWith("http"))
                return avatar_url;
            else
                return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
        }else {
            // Null or empty comes back unchanged, whereas the WBPersonPO version turns empty into
            // null.
            return avatar_url;
        }
    }

    //复制操作的时候查看数据使用
    public String getAvatarUrlForCopy() {
        return avatar_url;
    }

    public int getDepth() {
        return depth;
    }

    public String getFlipper_avatar_url() {
        return flipper_avatar_url;
    }

    public int getShow_in_flipper() {
        return show_in_flipper;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getUpgrade_info_url() {
        return upgrade_info_url;
    }

    public int getApp_order() {
        return app_order;
    }

    public void setAndroid_launcher(String android_launcher) {
        this.android_launcher = android_launcher;
    }

    public void setScenario_id(int scenario_id) {
        this.scenario_id = scenario_id;
    }

    public void setIntranet_enable(boolean intranet_enable) {
        this.intranet_enable = intranet_enable;
    }

    public void setInternet_enable(boolean internet_enable) {
        this.internet_enable = internet_enable;
    }

    /**
     * app_id drives equals and hashCode, so changing it while the item sits in a HashSet or serves
     * as a HashMap key leaves it unreachable there.
     */
    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCommonUse(String commonUse) {
        this.commonUse = commonUse;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public void setApps(List<String> apps) {
        this.apps = apps;
    }

    public void setAuth_enable(boolean auth_enable) {
        this.auth_enable = auth_enable;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setIs_default_install(boolean is_default_install) {
        this.is_default_install = is_default_install;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public void setBundled_install(boolean bundled_install) {
        this.bundled_install = bundled_install;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public void setMax_version_fingerprint(String max_version_fingerprint) {
        this.max_version_fingerprint = max_version_fingerprint;
    }

    public void setMax_version_size(long max_version_size) {
        this.max_version_size = max_version_size;
    }

    public void setAvatar_base64(String avatar_base64) {
        this.avatar_base64 = avatar_base64;
    }

    /**
     * Stores the path as received. Host resolution happens in getAvatar_url, and
     * getAvatarUrlForCopy reads this value back unchanged.
     */
    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setFlipper_avatar_url(String flipper_avatar_url) {
        this.flipper_avatar_url = flipper_avatar_url;
    }

    public void setShow_in_flipper(int show_in_flipper) {
        this.show_in_flipper = show_in_flipper;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setUpgrade_info_url(String upgrade_info_url) {
        this.upgrade_info_url = upgrade_info_url;
    }

    public void setApp_order(int app_order) {
        this.app_order = app_order;
    }

    public boolean isAppCenterAddButton() {
        return appCenterAddButton;
    }

    public void setAppCenterAddButton(boolean appCenterAddButton) {
        this.appCenterAddButton = appCenterAddButton;
    }

    public String getProgressText () {
        return this.progressText;
    }

    public void setProgressText (String progress) {
       this.progressText = progress;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only app_id, type, oid, name and network_id, so items that differ only in flags,
        // avatars or order print alike.
        return "AppInfo{" +
                "app_id='" + app_id + '\'' +
                ", type=" + type +
                ", oid=" + oid +
                ", name='" + name + '\'' +
                ", network_id=" + network_id +
                '}';
    }
}
