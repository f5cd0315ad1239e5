/*
 * Exposes the caller's gateway list by position. Count and items come straight from that list, the
 * row id is the gateway's own id, and each row is a single TextView that shows the gateway's name.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elluminati.eber.models.datamodels.PaymentGateway;
import com.mozserver.taximarcelo.R;

import java.util.ArrayList;

/**
 * Payment gateways by name, for a Spinner.
 */
public class PaymentGatewayAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<PaymentGateway> paymentGateways;

    public PaymentGatewayAdapter(Context context, ArrayList<PaymentGateway> paymentGateways) {
        this.context = context;
        this.paymentGateways = paymentGateways;
    }

    @Override
    public int getCount() {
        return paymentGateways.size();
    }

    @Override
    public Object getItem(int position) {
        return paymentGateways.get(position);
    }

    @Override
    public long getItemId(int position) {
        // AdapterView callbacks and getSelectedItemId report this gateway id, not the position.
        return paymentGateways.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is, and only its text is replaced. The root of item_text
        // must be a TextView, or the cast fails.
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_text, parent, false));
        textView.setText(paymentGateways.get(position).getName());
        return textView;
    }
}
