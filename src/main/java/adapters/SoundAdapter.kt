/*
 * Outer level of a two-level list: every bind gives the row a new grid layout manager and a new
 * inner adapter, so a recycled row view never carries the previous category's items or adapter.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import model.SoundCategory
import study.focustimer.pomodorotimer.MainActivity
import study.focustimer.pomodorotimer.R

/**
 * One row per category: its title over a grid of its sounds, each grid shown by
 * ui.adapter.SoundAdapter with the same listener.
 */
class SoundAdapter(
    private val context: Context,
    private val activity: MainActivity,
    private val categories: ArrayList<SoundCategory>,
    private val listener: (Int, Int, Float) -> Unit
) : RecyclerView.Adapter<SoundAdapter.CategoryViewHolder>() {

    /**
     * Views are looked up once per holder and reused on every later bind of that row view.
     */
    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.categoryTitle)
        val grid: RecyclerView = view.findViewById(R.id.categoryGrid)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder =
        CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.category_item, parent, false))

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.title.text = categories[position].title
        // Three columns. The layout manager and adapter are replaced on each bind, so a re-bound
        // row shows only its new category.
        holder.grid.layoutManager = GridLayoutManager(context, 3)
        holder.grid.adapter =
            ui.adapter.SoundAdapter(context, activity, categories[position].items, listener)
    }
}
