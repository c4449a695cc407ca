package app.work.data

class NameAndValue(
    @JvmField
    val name: String,
    @JvmField
    val value: String?,
)
