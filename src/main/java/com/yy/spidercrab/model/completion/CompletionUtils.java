/*
 * Null-tolerant helpers that trigger a completion's success or failure dispatch. The completion
 * then runs its handlers on its own queue. The completions' dispatch methods are package-private,
 * so these public helpers are how code elsewhere fires them. The plain overloads ignore a null
 * target silently, while the typed ones log it.
 */
package com.yy.spidercrab.model.completion;

import com.yy.spidercrab.SCLog;
import com.yy.spidercrab.model.SCError;

public final class CompletionUtils {

    public static void dispatchSuccess(SCCompletion completion) {
        if (completion != null) {
            completion.dispatchSuccess();
        }
    }

    public static void dispatchFailure(SCCompletion completion, SCError error) {
        if (completion != null) {
            completion.dispatchFailure(error);
        }
    }

    public static <T> void dispatchSuccess(SCCompletionArg<T> completion, T result) {
        if (completion != null) {
            completion.dispatchSuccess(result);
        } else {
            // A null typed completion is only logged at info level, so the result is dropped
            // without error.
            SCLog.i("sclog", "CompletionUtils | dispatchSuccess: dispatchQueue async, success completion = null");
        }
    }

    public static <T> void dispatchFailure(SCCompletionArg<T> completion, SCError error) {
        if (completion != null) {
            completion.dispatchFailure(error);
        } else {
            SCLog.i("sclog", "CompletionUtils | dispatchFailure: dispatchQueue async, success completion = null");
        }
    }

}
