/*
 * Holds the level, level hint and status text views of one level row in a RecyclerView, looked up
 * once from the item view.
 */
package rich;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;

public class LevelViewHolder extends RecyclerView.ViewHolder {
    public TextView level;
    public TextView levelHint;
    public TextView status;

    public LevelViewHolder(@NonNull View itemView) {
        super(itemView);
        level = itemView.findViewById(R.id.tvLevel);
        levelHint = itemView.findViewById(R.id.tvLevelHint);
        status = itemView.findViewById(R.id.status);
    }
}
