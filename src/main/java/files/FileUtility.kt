package files

import java.io.File

object FileUtility {
    fun deleteRecursively(file: File): Boolean = file.deleteRecursively()
}
