package com.melnotia.maimai.bigwinner.widget

import androidx.recyclerview.widget.LinearLayoutManager
import com.melnotia.maimai.common.AppGlobals

/** The rank list: one row under another. */
class RankLayoutManager : LinearLayoutManager(AppGlobals.AppContext.getContext())
