package encoding

import java.nio.charset.Charset

object CharsetConstants {
    val charset: Charset = Charsets.UTF_8
}
