package com.melnotia.maimai.tarot.widget;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/** One step of a seat's reveal: it runs with the last step's result and emits its own when done. */
abstract class AnimationStep implements Function<Boolean, ObservableSource<Boolean>> {

    abstract void execute(Boolean last, ObservableEmitter<Boolean> emitter);

    @Override
    public ObservableSource<Boolean> apply(Boolean last) {
        return Observable.create(emitter -> execute(last, emitter));
    }
}
