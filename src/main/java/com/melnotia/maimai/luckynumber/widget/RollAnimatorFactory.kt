package com.melnotia.maimai.luckynumber.widget

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import java.math.BigDecimal

/** Animators that count a number from one value to another as BigDecimal. */
object RollAnimatorFactory {
    private val evaluator = TypeEvaluator<BigDecimal> { fraction, start, end ->
        start.add(end.subtract(start).multiply(BigDecimal(fraction.toDouble())))
    }

    /** A text that is no number counts from 0. */
    fun create(from: String?, to: String): ValueAnimator =
        ValueAnimator.ofObject(evaluator, from?.toBigDecimalOrNull() ?: BigDecimal.ZERO, to.toBigDecimalOrNull() ?: BigDecimal.ZERO)
}
