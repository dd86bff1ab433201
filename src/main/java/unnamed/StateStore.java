package unnamed;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * A store of one state value: each change is folded into the state by reducer, and every new
 * state is emitted on getStream$ (which replays the current state to a new subscriber).
 *
 * @param <S> the state
 * @param <C> the change data
 */
public abstract class StateStore<S, C> {

    private S state;
    private BehaviorSubject<S> stream;

    /** The state before any change, and after clear. */
    public abstract S getInitialState();

    /** Returns the state that follows prevState once changeData is applied. */
    public abstract S reducer(S prevState, C changeData);

    private synchronized BehaviorSubject<S> stream() {
        if (stream == null) {
            state = getInitialState();
            stream = BehaviorSubject.createDefault(state);
        }
        return stream;
    }

    public Observable<S> getStream$() {
        return stream();
    }

    public synchronized void change(C changeData) {
        BehaviorSubject<S> subject = stream();
        state = reducer(state, changeData);
        subject.onNext(state);
    }

    public synchronized void clear() {
        BehaviorSubject<S> subject = stream();
        state = getInitialState();
        subject.onNext(state);
    }
}
