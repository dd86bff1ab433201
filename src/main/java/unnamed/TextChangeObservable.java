/*
 * Turns a TextView's before-text-change callbacks into an RxJava event stream. Each subscriber
 * gets its own TextChangeListener, which is passed to onSubscribe before it is registered and
 * removes itself from the view on disposal. produceValue supplies an event built from the view's
 * current text.
 */
package unnamed;

import com.jakewharton.rxbinding2.widget.TextViewBeforeTextChangeEvent;

import io.reactivex.Observer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

final class TextChangeObservable extends DeferredObservable<TextViewBeforeTextChangeEvent> {
  private final TextView view;
  
  TextChangeObservable(TextView view) {
    this.view = view;
  }
  
  @Override
  protected void emitTo(Observer<? super TextViewBeforeTextChangeEvent> observer) {
    TextChangeListener textChangeListener = new TextChangeListener(this.view, observer);
    // onSubscribe comes before registration, so the observer holds the disposable before any event
    // can arrive.
    observer.onSubscribe(textChangeListener);
    this.view.addTextChangedListener(textChangeListener);
  }
  
  @Override
  protected TextViewBeforeTextChangeEvent produceValue() {
    TextView textView = this.view;
    // Start, count and after are all 0 because no edit is in progress.
    return TextViewBeforeTextChangeEvent.create(textView, textView.getText(), 0, 0, 0);
  }
  
  static final class TextChangeListener extends DisposableObserver implements TextWatcher {
    private final TextView view;
    private final Observer<? super TextViewBeforeTextChangeEvent> observer;
    
    TextChangeListener(TextView view, Observer<? super TextViewBeforeTextChangeEvent> observer) {
      this.view = view;
      this.observer = observer;
    }
    
    @Override
    public void afterTextChanged(Editable editable) {}
    
    @Override
    protected void onDispose() {
      // Disposal detaches the watcher, so the view stops calling into this observer.
      this.view.removeTextChangedListener(this);
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      // Events are dropped after disposal, and only this callback emits; the other two are empty.
      if (!isDisposed())
        this.observer.onNext(
            TextViewBeforeTextChangeEvent.create(this.view, s, start, count, after)); 
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
  }
}
