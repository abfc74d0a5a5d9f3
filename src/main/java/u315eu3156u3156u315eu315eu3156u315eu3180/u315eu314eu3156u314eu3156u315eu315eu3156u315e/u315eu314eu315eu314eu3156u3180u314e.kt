package u315eu3156u3156u315eu315eu3156u315eu3180.u315eu314eu3156u314eu3156u315eu315eu3156u315e

object u315eu314eu315eu314eu3156u3180u314e {

    /**
     * Sorts the list in place by its natural order (forecast days by date).
     */
    fun <T : Comparable<T>> ㅞㅖㅞㆀㆀㅞ(list: MutableList<T>) = list.sort()
}
