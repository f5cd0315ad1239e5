/*
 * Binds each rental package to a radio button labelled with its name and base price, and keeps one
 * selected position for the whole list. A click stores the clicked row's current position and
 * redraws every row, so each row re-checks itself against that position and the earlier choice is
 * unchecked.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.elluminati.eber.models.datamodels.CityTypeRental;
import com.mozserver.taximarcelo.R;

import java.util.ArrayList;

/**
 * Rental packages as a single choice; getSelectedPosition is -1 until one is chosen.
 */
public class RentalPackageAdapter extends RecyclerView.Adapter<RentalPackageAdapter.ViewHolder> {

    private final ArrayList<CityTypeRental> rentalPackages;
    private int selectedPosition = -1;

    public RentalPackageAdapter(ArrayList<CityTypeRental> rentalPackages) {
        this.rentalPackages = rentalPackages;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((RadioButton) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rental_package, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        CityTypeRental rentalPackage = rentalPackages.get(position);
        holder.radioButton.setText(holder.radioButton.getContext().getString(R.string.text_rental_package_item,
                rentalPackage.getName(), rentalPackage.getBasePrice()));
        // Recomputed on every bind because RecyclerView reuses holders; without it a recycled
        // button would keep the check of the row it showed before.
        holder.radioButton.setChecked(position == selectedPosition);
        holder.radioButton.setOnClickListener(v -> {
            // Read at click time instead of capturing position, which can be stale after items
            // move. While a layout is pending this can return RecyclerView.NO_POSITION (-1), which
            // reads as no selection.
            selectedPosition = holder.getAdapterPosition();
            // Every row is redrawn because the previously checked position is not kept anywhere to
            // refresh on its own.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return rentalPackages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RadioButton radioButton;

        ViewHolder(RadioButton radioButton) {
            super(radioButton);
            this.radioButton = radioButton;
        }
    }
}
