package com.meltara.ecoforesthp.utils

import kotlin.text.Regex
import kotlin.text.RegexOption

object Utils  {
    private val NETY_REGEXP = """^(?<x>\d?)(NET)(?<y>\d{4,5})""".toRegex(RegexOption.IGNORE_CASE)

    // Maps an "[x]NET<y>" identifier to the easynet host "easynet<x>.meltara.es:<y>".
    fun extractNetYData(netY: String): String? {
        // Example: "2NET12345" gives "easynet2.meltara.es:12345"; with no end anchor, characters
        // after the fifth port digit are ignored.
        val match = NETY_REGEXP.find(netY)

        if (match == null) return null

        val data = match.groups
        val extracted = listOf("x", "y").associateWith { label -> data[label]?.value }

        return "easynet${extracted["x"]}.meltara.es:${extracted["y"] ?: ""}"
    }
}
