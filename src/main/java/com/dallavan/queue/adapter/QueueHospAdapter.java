/*
 * Renders a flat list of QueueHospAdapterVo as a grouped list of department headers and their
 * queue rows. Each item's isParent flag picks one of the two delegates registered in the
 * constructor. Header rows read groupVo and queue rows read childVo.
 */
package com.dallavan.queue.adapter;

import android.content.Context;

import com.dallavan.baselib.adapter.BaseMultiTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.delegate.ItemTypeDelegate;
import com.dallavan.queue.R;
import com.dallavan.queue.model.QueueHospAdapterVo;
import com.dallavan.queue.model.QueueHospChildVo;
import com.dallavan.queue.model.QueueHospGroupVo;

import java.util.List;

/**
 * FileName: QueueHospAdapter
 */

public class QueueHospAdapter extends BaseMultiTypeAdapter<QueueHospAdapterVo> {
    public QueueHospAdapter(Context context, List<QueueHospAdapterVo> datas) {
        super(context, datas);
        // The two isForViewType checks are exact opposites, so each item matches exactly one
        // delegate.
        addItemViewDelegate(new GroupDelegate());
        addItemViewDelegate(new ChildDelegate());
    }

    class GroupDelegate implements ItemTypeDelegate<QueueHospAdapterVo> {
        @Override
        public int getLayoutId() {
            return R.layout.queue_item_hosp_group;
        }

        @Override
        public boolean isForViewType(QueueHospAdapterVo item, int position) {
            return item.isParent;
        }

        @Override
        public void convert(ViewHolder holder, QueueHospAdapterVo queueHospAdapterVo, int position) {
            QueueHospGroupVo vo = queueHospAdapterVo.groupVo;
            holder.setText(R.id.dept_tv, vo.departmentName);
            // A department with at least one queue shows divider_01. A null or empty queue list
            // shows divider_02 instead.
            if (vo.listQueues != null && vo.listQueues.size() != 0) {
                holder.setVisible(R.id.divider_01, true);
                holder.setVisible(R.id.divider_02, false);
            } else {
                holder.setVisible(R.id.divider_01, false);
                holder.setVisible(R.id.divider_02, true);
            }
        }
    }

    class ChildDelegate implements ItemTypeDelegate<QueueHospAdapterVo> {
        @Override
        public int getLayoutId() {
            return R.layout.queue_item_hosp_child;
        }

        @Override
        public boolean isForViewType(QueueHospAdapterVo item, int position) {
            return !item.isParent;
        }

        @Override
        public void convert(ViewHolder holder, QueueHospAdapterVo queueHospAdapterVo, int position) {
            // Only childVo is read here, so every item with isParent false needs a childVo.
            QueueHospChildVo vo = queueHospAdapterVo.childVo;
            holder.setText(R.id.doc_tv, vo.queueName);
            holder.setText(R.id.current_num_tv, vo.currentNumber);
            holder.setVisible(R.id.specialist_tv, vo.isSpecialist());
            // The divider is shown only on a row flagged isLastOne; the specialist tag above
            // follows isSpecialist.
            holder.setVisible(R.id.divider, vo.isLastOne);
        }
    }
}
