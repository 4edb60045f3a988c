package region

/** A country the app serves, known by its numeric id. */
class Country(private val id: Int) {
    fun getCountryId(): Int = id
}
