/*
 * Shows FeedbackType values in a list adapter built on the platform's one-line text row, putting
 * each type's description in the row that getView returns.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alneza.barcode.feedback.model.FeedbackType;

import java.util.List;

/**
 * 反馈类型下拉列表适配器，每行显示类型的描述文字。
 */
public class FileBase extends ArrayAdapter<FeedbackType> {

    public FileBase(Context context, List<FeedbackType> types) {
        super(context, android.R.layout.simple_list_item_1, types);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates or recycles the row and fills it with the item's toString text;
        // the next line replaces that text with the description.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getDesc());
        return view;
    }
}
