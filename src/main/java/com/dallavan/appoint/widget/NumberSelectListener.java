package com.dallavan.appoint.widget;

import com.dallavan.appoint.model.NumberVo;

import java.util.List;

/**
 * Receives the whole slot list that was shown and the index of the chosen slot within it.
 */
public interface NumberSelectListener {
    void onNumberSelected(List<NumberVo> numbers, int position);
}
