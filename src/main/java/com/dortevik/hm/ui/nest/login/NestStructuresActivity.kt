/*
 * The activity lists structures through a StructuresAdapter and follows the LiveData from the view
 * model's loadStructures. A success with a list replaces the adapter's structures. The done button
 * passes the first selected structure to updateStructure, and the screen finishes once a success
 * arrives with no data. Errors only show a toast, so the screen stays open.
 */
package com.dortevik.hm.ui.nest.login

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.hm.R
import com.dortevik.hm.utils.Resource

/**
 * Lists the Nest structures of the linked account; the selected one is saved and the screen
 * closes.
 */
class NestStructuresActivity : AppCompatActivity() {

    /**
     * Created with the activity, before onCreate runs, so the done listener can always read its
     * structures.
     */
    private val adapter = StructuresAdapter()
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nest_structures)
        progress = findViewById(R.id.nest_structures_progress)
        val list = findViewById<RecyclerView>(R.id.nest_structures_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        val viewModel = ViewModelProvider(this).get(NestStructuresViewModel::class.java)
        findViewById<View>(R.id.nest_structures_done).setOnClickListener {
            // Nothing is saved when no structure is selected; if several are selected, only the
            // first in list order is passed on.
            adapter.structures.firstOrNull { it.isSelected }?.let { viewModel.updateStructure(it) }
        }
        viewModel.loadStructures().observe(this) { onResult(it) }
    }

    private fun onResult(resource: Resource<List<NestStructureVO>>?) {
        // The progress bar shows only while LOADING; a null resource or any other status hides it.
        progress.visibility = if (resource?.status == Resource.Status.LOADING) View.VISIBLE else View.GONE
        when (resource?.status) {
            Resource.Status.SUCCESS -> {
                val structures = resource.data
                // A success without a list means the choice was saved.
                if (structures != null) adapter.structures = structures else finish()
            }
            Resource.Status.ERROR ->
                Toast.makeText(this, resource.message ?: getString(R.string.error_dlg_title_error), Toast.LENGTH_LONG).show()
            else -> Unit
        }
    }
}
