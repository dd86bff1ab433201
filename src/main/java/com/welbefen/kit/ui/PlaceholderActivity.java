package com.welbefen.kit.ui;

import cn.seldato.skin.manager.base.BaseFragmentActivity;

/**
 * Base of {@link RootActivity}: a fragment activity whose skin-enabled views follow the loaded skin.
 */
public class PlaceholderActivity extends BaseFragmentActivity {
}
