package com.melnotia.maimai.vegetable.widget

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** The food grid: four cells a row. */
class VegetableLayoutManager(context: Context) : GridLayoutManager(context, 4)
