package com.soltaren

import android.os.Bundle
import android.text.format.DateFormat
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltaren.databinding.FragmentFilesBinding
import com.soltaren.databinding.ItemFileBinding

/** The history of sent and received files, newest first. */
class FilesFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentFilesBinding.inflate(inflater, container, false)
        val records = HistoryStore.all(requireContext()).sortedByDescending { it.time }
        b.filesList.layoutManager = LinearLayoutManager(requireContext())
        b.filesList.adapter = FileAdapter(records)
        b.emptyText.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
        return b.root
    }
}

/** One item_file row a record, in the list's order. */
class FileAdapter(private val records: List<FileRecord>) : RecyclerView.Adapter<FileAdapter.Holder>() {
    class Holder(val binding: ItemFileBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = records.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val r = records[position]
        val b = holder.binding
        val context = b.root.context
        val sent = r.direction == "sent"
        b.icon.text = if (sent) "↑" else "↓"
        b.name.text = r.name
        b.meta.text = "${context.getString(if (sent) R.string.sent else R.string.received)} · " +
            "${Formatter.formatShortFileSize(context, r.size)} · " +
            DateFormat.getDateFormat(context).format(r.time) + " " + DateFormat.getTimeFormat(context).format(r.time)
    }
}
