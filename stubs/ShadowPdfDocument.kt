/*
 * Stand-in for the PDF renderer that Robolectric lacks (there, PdfDocument.startPage throws
 * "document is closed!"). It is a Robolectric shadow of android.graphics.pdf.PdfDocument, registered in
 * src/test/resources/robolectric.properties: each page's canvas records the text drawn on it, and writeTo
 * writes that text, at the same places, into a minimal PDF with the standard Helvetica font.
 * Not app code: on a device the framework's own PdfDocument does this work.
 */
package com.dordatro.homerepairtracker.stubs

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.OutputStream

@Implements(PdfDocument::class)
class ShadowPdfDocument {

    private class DrawnText(val text: String, val x: Float, val y: Float, val size: Float)

    private class RecordingCanvas : Canvas() {
        val texts = mutableListOf<DrawnText>()
        /**
         * Only this drawText overload is recorded, so shapes, images and other overloads never
         * reach the output, whereas the framework's PdfDocument keeps everything drawn.
         */
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            texts += DrawnText(text, x, y, paint.textSize)
        }
    }

    private val pages = mutableListOf<Pair<PdfDocument.PageInfo, RecordingCanvas>>()

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        val canvas = RecordingCanvas()
        pages += pageInfo to canvas
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo)
        )
    }

    /**
     * Unlike the framework class, which checks the page and throws if it is not the current one,
     * this stub accepts anything; close also leaves writeTo usable.
     */
    @Implementation
    fun finishPage(page: PdfDocument.Page) = Unit

    @Implementation
    fun close() = Unit

    /** Objects: 1 catalog, 2 page tree, 3 font, then a page and its content stream for each page. */
    @Implementation
    fun writeTo(out: OutputStream) {
        val objects = mutableListOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        )
        pages.forEachIndexed { i, (info, canvas) ->
            val content = canvas.texts.joinToString("\n") {
                val escaped = it.text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                "BT /F1 ${it.size} Tf ${it.x} ${info.pageHeight - it.y} Td ($escaped) Tj ET"
            }
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${info.pageWidth} ${info.pageHeight}] " +
                "/Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * i} 0 R >>"
            objects += "<< /Length ${content.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$content\nendstream"
        }
        val pdf = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body ->
            pdf.length.also { pdf.append("${i + 1} 0 obj\n$body\nendobj\n") }
        }
        val xref = pdf.length
        pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { pdf.append(String.format("%010d 00000 n \n", it)) }
        pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(pdf.toString().toByteArray(Charsets.ISO_8859_1))
    }
}
