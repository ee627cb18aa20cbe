/*
 * Formats and parses yyyy-MM-dd dates for the rest of the app and draws the task list into a PDF
 * file. The PDF is laid out with a running y position. A local line function draws each line and
 * opens a new A4 page when the next line would cross the bottom margin, and the last page is
 * finished before the document is written.
 */
package com.dordatro.homerepairtracker.utils

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import com.dordatro.homerepairtracker.R
import com.dordatro.homerepairtracker.data.Task
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A new formatter is built on each call because SimpleDateFormat is not thread-safe. It uses the
 * device locale and time zone, so a parsed date is local midnight.
 */
private fun dateFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

fun formatDate(millis: Long): String = dateFormat().format(Date(millis))

/** The date that [formatDate] wrote, or null when [text] is not one. */
fun parseDate(text: String): Long? = runCatching { dateFormat().parse(text)?.time }.getOrNull()

object PdfUtils {

    // A4 in points.
    private const val PAGE_WIDTH = 595
    private const val PAGE_HEIGHT = 842
    private const val MARGIN = 40f

    /** Writes the task list into the cache folder that the FileProvider shares; null on failure. */
    fun createTaskListPdf(context: Context, tasks: List<Task>): File? {
        val document = PdfDocument()
        return try {
            val paint = Paint()
            var page: PdfDocument.Page? = null
            var pageCount = 0
            var y = 0f
            // Draws one line, starting a new page when this one is full.
            fun line(text: String, size: Float = 11f, bold: Boolean = false) {
                // Example: the bottom limit is 842 - 40 = 802, so with y at 795 an 11 pt line
                // reaches 806 > 802 and a new page starts at y = 40.
                if (page == null || y + size > PAGE_HEIGHT - MARGIN) {
                    page?.let { document.finishPage(it) }
                    page = document.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, ++pageCount).create())
                    y = MARGIN
                }
                paint.textSize = size
                paint.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                // y moves by size to the text baseline before drawing and then by half the size,
                // so an 11 pt line takes 16.5 pt.
                y += size
                page!!.canvas.drawText(text, MARGIN, y, paint)
                y += size / 2
            }
            line(context.getString(R.string.app_name), size = 18f, bold = true)
            tasks.forEach { task ->
                y += 10f
                line(task.title, size = 14f, bold = true)
                line("Status: ${task.status.displayName}")
                task.completionDate?.let { line("Completion date: ${formatDate(it)}") }
                if (task.description.isNotBlank()) line(task.description)
                if (task.notes.isNotBlank()) line("Notes: ${task.notes}")
            }
            // The last page must be finished before writeTo; with an empty list it holds only the
            // heading.
            page?.let { document.finishPage(it) }
            // The file name is the same on every call, so a new PDF replaces the last one.
            val file = File(File(context.cacheDir, "pdfs").apply { mkdirs() }, "home_repair_tasks.pdf")
            file.outputStream().use { document.writeTo(it) }
            file
        } catch (e: Exception) {
            null
        } finally {
            // Runs on success and on failure, releasing the document.
            document.close()
        }
    }
}
