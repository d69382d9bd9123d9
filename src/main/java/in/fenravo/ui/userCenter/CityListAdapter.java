/*
 * Shows city labels in a RecyclerView and puts a check icon on the row whose label equals the
 * selected city. Tapping a row reads the row's position from its tag (set in bindItem), stores
 * that row's label as the selection, and redraws every row so the check moves. The selection is
 * matched by label text, so rows with equal labels show the check together. setSelectedCity only
 * stores the label, and rows change only when they are next bound.
 */
package in.fenravo.ui.userCenter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import in.fenravo.R;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.CityViewHolder> {

  private List<String> cities = new ArrayList<>();
  /**
   * Compared with equals against each row's label in bindItem to decide whether that row shows the
   * check icon.
   */
  private String selectedCity = "";
  private Context context;

  public CityListAdapter(Context context) {
    this.context = context;
  }

  public void setCities(List<String> labels) {
    this.cities = labels;
    notifyDataSetChanged();
  }

  @Override public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return newViewHolder(parent, viewType);
  }

  public CityViewHolder newViewHolder(ViewGroup parent, int viewType) {
    View rootView = LayoutInflater.from(context)
        .inflate(R.layout.user_location_item_layout, parent, false);
    return new CityViewHolder(rootView);
  }

  @Override public void onBindViewHolder(CityViewHolder holder, int position) {
    bindItem(holder, position);
  }

  public void bindItem(CityViewHolder holder, int position) {
    String label = cities.get(position);
    holder.cityName.setText(label);
    holder.checkIcon.setVisibility(label.equals(selectedCity) ? View.VISIBLE : View.GONE);
    // The click listener reads this tag to find its row; it is rewritten on every bind, so a
    // recycled holder reports the row it currently shows.
    holder.itemView.setTag(position);
  }

  @Override public int getItemCount() {
    return cities.size();
  }

  public String getSelectedCity() {
    return selectedCity;
  }

  public void setSelectedCity(String selectedCity) {
    // No refresh happens here, so rows already on screen keep their check icons until they are
    // bound again.
    this.selectedCity = selectedCity;
  }

  public class CityViewHolder extends RecyclerView.ViewHolder {

    private ImageView checkIcon;
    private TextView cityName;
    private View divider;

    public CityViewHolder(View itemView) {
      super(itemView);

      checkIcon = (ImageView) itemView.findViewById(R.id.city_select);
      cityName = (TextView) itemView.findViewById(R.id.city_name);
      divider = itemView.findViewById(R.id.divider_line);
      // Set once per holder; the row is found through the tag rather than a position captured
      // here, because a holder is reused for different rows.
      itemView.setOnClickListener(view -> {
        int position = (int) view.getTag();
        selectedCity = cities.get(position);
        // A full refresh is needed because the previously checked row must hide its icon as well
        // as the new row showing its own.
        notifyDataSetChanged();
      });

      // dark mode
      if (SkinManager.getInstance().isNightMode()) {
        // Night mode is read only when a holder is created, so holders made before a mode change
        // keep their old colours.
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.base_page_bg_night));
        itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.base_list_item_bg_night));
      }
    }
  }
}
