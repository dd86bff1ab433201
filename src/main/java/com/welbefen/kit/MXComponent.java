/*
 * A kit part that is initialised and cleared with a Context.
 */
package com.welbefen.kit;

import android.content.Context;

public interface MXComponent {

    void init(Context context);

    void clear(Context context);
}
