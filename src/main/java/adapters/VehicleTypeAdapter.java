/*
 * Shows each city vehicle type with its name and an image loaded from AppConstants.IMAGE_BASE_URL
 * plus the type's image path, with a placeholder drawable on error. Selection lives on each
 * CityType's isSelected flag, which this adapter only reads, so the caller changes the flags and
 * then notifies the adapter. The rental flag also takes effect only on the next bind, so a caller
 * must refresh after calling setRentalType.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elluminati.eber.models.datamodels.CityType;
import com.mozserver.taximarcelo.R;

import java.util.ArrayList;

import utils.AppConstants;
import utils.ImageLoader;

/**
 * Vehicle types in a row, the selected one highlighted. In rental mode the types without rental packages are dimmed.
 */
public class VehicleTypeAdapter extends RecyclerView.Adapter<VehicleTypeAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<CityType> cityTypes;
    /**
     * Defaults to false, so until setRentalType(true) is called every type is drawn at full
     * opacity.
     */
    private boolean isRentalType;

    public VehicleTypeAdapter(Context context, ArrayList<CityType> cityTypes) {
        this.context = context;
        this.cityTypes = cityTypes;
    }

    public void setRentalType(boolean isRentalType) {
        this.isRentalType = isRentalType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vehicle_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CityType cityType = cityTypes.get(position);
        holder.nameText.setText(cityType.getTypeDetails().getTypename());
        ImageLoader.with(context).load(AppConstants.IMAGE_BASE_URL + cityType.getTypeDetails().getTypeImageUrl())
                .error(R.drawable.ellipse).into(holder.typeImage);
        // The selected state and the background are both set on every bind, so a recycled view
        // never keeps the previous row's highlight.
        holder.itemView.setSelected(cityType.isSelected);
        holder.itemView.setBackgroundResource(cityType.isSelected ? R.color.color_component_selected
                : android.R.color.transparent);
        // A type counts as available outside rental mode, or in rental mode only when it has at
        // least one rental type; a null list counts as none. Example: in rental mode, a type with
        // an empty list is drawn at alpha 0.4.
        boolean isAvailable = !isRentalType
                || (cityType.getRentalTypes() != null && !cityType.getRentalTypes().isEmpty());
        // Only the alpha changes here; this method does not touch whether the row can be clicked.
        holder.itemView.setAlpha(isAvailable ? 1f : 0.4f);
    }

    @Override
    public int getItemCount() {
        return cityTypes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView typeImage;
        final TextView nameText;

        ViewHolder(View itemView) {
            super(itemView);
            typeImage = itemView.findViewById(R.id.ivVehicleType);
            nameText = itemView.findViewById(R.id.tvVehicleTypeName);
        }
    }
}
