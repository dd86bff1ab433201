/*
 * Stores the context of one select card and, on each click, hands every stored value to
 * MXCardSelectView.showWheelDialogOf unchanged, with the clicked view as the last argument.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.welbefen.kit.internal.card.view.MXCardSelectView;

import java.util.List;

public final class CardSelectClickListener implements View.OnClickListener {

  public final MXCardSelectView cardSelectView;

  public final CardNodeRenderer card;

  public final List items;

  public final String key;

  public final String selectedValue;

  public final String hint;

  public final String extraText;

  public final ImageView checkIcon;

  public final ImageView arrowIcon;

  public final View container;

  public CardSelectClickListener(MXCardSelectView cardSelectView, CardNodeRenderer card,
                                 List items, String key, String selectedValue, String hint, String extraText, ImageView checkIcon,
                                 ImageView arrowIcon, View container) {
    this.cardSelectView = cardSelectView;
    this.card = card;
    this.items = items;
    this.key = key;
    this.selectedValue = selectedValue;
    this.hint = hint;
    this.extraText = extraText;
    this.checkIcon = checkIcon;
    this.arrowIcon = arrowIcon;
    this.container = container;
  }

  @Override // android.view.View.OnClickListener
  public final void onClick(View v) {
    // All fields are final and set once in the constructor. Every click therefore passes the key,
    // selected value, hint and extra text this listener was built with, and the same list
    // reference.
    MXCardSelectView.showWheelDialogOf(this.cardSelectView, this.card, this.items, this.key, this.selectedValue, this.hint, this.extraText, this.checkIcon, this.arrowIcon, this.container, v);
  }
}
