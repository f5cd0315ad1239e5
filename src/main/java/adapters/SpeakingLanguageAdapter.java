/*
 * Shows one check box per language, with the checked state read from the Language object itself.
 * Each toggle is mirrored into the id list the caller passed in, which the adapter shares rather
 * than copies. The flag and the id list change together in one listener, so they stay in step only
 * if the caller's list started in step with the flags.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.elluminati.eber.models.datamodels.Language;
import com.mozserver.taximarcelo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One check box per language; checking toggles the Language's selection and its id in the id list.
 */
public class SpeakingLanguageAdapter extends RecyclerView.Adapter<SpeakingLanguageAdapter.ViewHolder> {

    private final Context context;
    private final List<Language> languages;
    private final ArrayList<String> selectedIds;

    public SpeakingLanguageAdapter(Context context, List<Language> languages, ArrayList<String> selectedIds) {
        this.context = context;
        this.languages = languages;
        this.selectedIds = selectedIds;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((CheckBox) LayoutInflater.from(context)
                .inflate(R.layout.item_speaking_language, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Language language = languages.get(position);
        // Detached before setChecked, because restoring the state of a recycled box would
        // otherwise fire the previous row's listener and flip that other language.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(language.getName());
        holder.checkBox.setChecked(language.isSelected());
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            language.setSelected(isChecked);
            // Removing before adding keeps a re-checked language from being listed twice.
            // ArrayList.remove drops only the first match and does nothing if the id is absent.
            selectedIds.remove(language.getId());
            if (isChecked) {
                selectedIds.add(language.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        ViewHolder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}
