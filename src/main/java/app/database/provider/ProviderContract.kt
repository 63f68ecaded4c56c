/*
 * Maps between content URIs under one authority and typed query descriptions. Each subclass of
 * ProviderContract builds its own URI in toUri, and parse turns an incoming URI back into the
 * matching subclass. The companion builds the fixed base URIs once and registers path patterns in
 * a UriMatcher under integer codes. parse switches on the matched code and reads each field from
 * pathSegments by position, so every toUri writes its segments at the indices parse reads them
 * from. The holder and marker interfaces let callers check a parsed value for owner, package or
 * distribution fields without knowing its exact subclass.
 */
package app.database.provider

import android.content.UriMatcher
import android.net.Uri

sealed class ProviderContract {
    interface AppOwnerHolder {
        val appOwnerName: String
    }

    interface PackageNameHolder {
        val packageName: String
    }

    /**
     * Because this extends PackageScoped, both distribution classes also count as package scoped.
     */
    interface DistributionHolder : PackageScoped {
        val distributionId: String
    }

    /**
     * Marker with no members, implemented only by AllByAppOwnerAndPackageName and SpecificHead.
     */
    interface PackageSpecifier

    /**
     * Marker with no members, implemented directly by four classes and through DistributionHolder
     * by the two distribution classes.
     */
    interface PackageScoped

    object AllPackages : ProviderContract() {
        override fun toUri(): Uri = packageUri
    }
    data class AllByAppOwnerNameAndDistributionId(
        override val appOwnerName: String,
        override val packageName: String,
        override val distributionId: String
    ) : ProviderContract(), AppOwnerHolder, PackageNameHolder,
        DistributionHolder {
        override fun toUri(): Uri = packageUri.buildUpon().appendPath(appOwnerName)
            .appendPath(packageName).appendPath(distributionId).build()
    }
    data class AllByAppOwnerAndPackageName(
        override val appOwnerName: String,
        override val packageName: String
    ) : ProviderContract(), AppOwnerHolder,
        PackageNameHolder, PackageSpecifier, PackageScoped {
        override fun toUri(): Uri = packageUri.buildUpon().appendPath(appOwnerName)
            .appendPath(packageName).appendPath("@all").build()
    }
    data class AllByAppOwnerName(override val appOwnerName: String) :
        ProviderContract(),
        AppOwnerHolder {
        override fun toUri(): Uri = packageUri.buildUpon().appendPath(appOwnerName).build()
    }
    data class AllByPackageName(override val packageName: String) :
        ProviderContract(),
        PackageNameHolder {
        override fun toUri(): Uri = allPackagesUri.buildUpon().appendPath(packageName).build()
    }
    object AllInstalled : ProviderContract() {
        override fun toUri(): Uri = installedUri
    }
    object InstalledWithLatest : ProviderContract() {
        override fun toUri(): Uri = installedUri.buildUpon().appendPath("@with_latest").build()
    }
    /**
     * The constructor takes packageName before appOwnerName, but toUri writes the owner first, for
     * example FullyMatchedHead("p", "o", 3) gives package/o/p/3.
     */
    data class FullyMatchedHead(
        override val packageName: String,
        override val appOwnerName: String,
        val revision: Int
    ) : ProviderContract(),
        PackageNameHolder, AppOwnerHolder, PackageScoped {
        override fun toUri(): Uri = packageUri.buildUpon().appendPath(appOwnerName)
            .appendPath(packageName).appendPath(revision.toString()).build()
    }
    data class SpecificDistributionPackage(override val distributionId: String) : ProviderContract(),
        DistributionHolder {
        override fun toUri(): Uri = distributionUri.buildUpon().appendPath(distributionId)
            .build()
    }
    data class SpecificHead(
        override val appOwnerName: String,
        override val packageName: String
    ) :
        ProviderContract(), PackageNameHolder, AppOwnerHolder,
        PackageSpecifier, PackageScoped {
        override fun toUri(): Uri = packageUri.buildUpon().appendPath(appOwnerName)
            .appendPath(packageName).build()
    }
    /**
     * Built under installed/, so parse reads the package name from index 1.
     */
    data class SpecificInstalledPackage(override val packageName: String) :
        ProviderContract(), PackageNameHolder, PackageScoped {
        override fun toUri(): Uri = installedUri.buildUpon().appendPath(packageName).build()
    }
    data class HeadByMd5Hex(val md5Hex: String) : ProviderContract() {
        override fun toUri(): Uri = md5Uri.buildUpon().appendPath(md5Hex).build()
    }

    abstract fun toUri(): Uri

    companion object {
        /**
         * Matches a "#:" placeholder up to the next slash, which toMatcherPath turns into
         * UriMatcher's digits-only "#" wildcard.
         */
        private val hashPlaceholder = Regex("#:[^/]+")
        private val placeholderPattern = Regex(":[^/]+")
        @JvmField
        val baseUri: Uri = Uri.parse("content://com.zenvevex.app")
        @JvmField
        val packageUri: Uri = baseUri.buildUpon().appendPath("package").build()
        @JvmField
        val allPackagesUri: Uri = packageUri.buildUpon().appendPath("@all").build()
        @JvmField
        val md5Uri: Uri = packageUri.buildUpon().appendPath("@md5").build()
        @JvmField
        val distributionUri: Uri = packageUri.buildUpon().appendPath("@distribution").build()
        @JvmField
        val installedUri: Uri = baseUri.buildUpon().appendPath("installed").build()
        @JvmField
        val installedWithLatestUri: Uri =
            baseUri.buildUpon().appendPath("installed").appendPath("@with_latest").build()
        /**
         * Each addURI pairs a path pattern with a code that parse switches on. Where several
         * patterns fit one segment, the one registered earlier is tried first, so literal and
         * numeric routes come before the general text wildcard.
         */
        @JvmField
        val uriMatcher: UriMatcher = UriMatcher(0).apply {
            // Turns "#:name" into a number wildcard and ":name" into a text wildcard
            fun toMatcherPath(uriPattern: String): String {
                val numberReplaced = hashPlaceholder.replace(uriPattern, "#")
                return placeholderPattern.replace(numberReplaced, "*")
            }
            addURI("com.zenvevex.app", "package", QUERY_PACKAGE_ALL)
            addURI(
                "com.zenvevex.app",
                toMatcherPath("package/@all/:package_name"),
                QUERY_PACKAGE_ALL_BY_PACKAGE_NAME
            )
            addURI(
                "com.zenvevex.app",
                toMatcherPath("package/@distribution/:distribution_id"),
                QUERY_PACKAGE_DISTRIBUTION
            )
            addURI("com.zenvevex.app", toMatcherPath("package/@md5/:md5"), QUERY_PACKAGE_MD5)
            // Registered ahead of the distribution pattern, so a third segment made only of digits
            // is routed here as a revision.
            addURI(
                "com.zenvevex.app",
                toMatcherPath("package/:app_owner_name/:package_name/#:revision"),
                QUERY_PACKAGE_FULLY_MATCHED_HEAD
            )
            addURI(
                "com.zenvevex.app",
                toMatcherPath("package/:app_owner_name/:package_name/@all"),
                QUERY_PACKAGE_SPECIFIC_ALL_HEAD
            )
            // Catches any third segment that the revision and "@all" patterns did not take.
            addURI(
                "com.zenvevex.app",
                toMatcherPath("package/:app_owner_name/:package_name/:distribution_id"),
                QUERY_PACKAGE_SPECIFIC_DISTRIBUTION_HEAD
            )
            // With only two segments after "package", the URI is a single head rather than a list.
            addURI(
                "com.zenvevex.app",
                toMatcherPath("package/:app_owner_name/:package_name"),
                QUERY_PACKAGE_SPECIFIC_HEAD
            )
            addURI(
                "com.zenvevex.app",
                toMatcherPath("package/:app_owner_name"),
                QUERY_PACKAGE_ALL_BY_APP_OWNER
            )
            // The literal "@with_latest" route is registered before the installed/:package_name
            // wildcard.
            addURI("com.zenvevex.app", "installed", QUERY_INSTALLED)
            addURI(
                "com.zenvevex.app",
                toMatcherPath("installed/@with_latest"),
                QUERY_INSTALLED_WITH_LATEST
            )
            addURI(
                "com.zenvevex.app",
                toMatcherPath("installed/:package_name"),
                QUERY_INSTALLED_SPECIFIC
            )
        }
        /**
         * These values only need to be distinct. They tie each addURI call to its branch in parse.
         */
        private const val QUERY_PACKAGE_ALL = 1
        private const val QUERY_PACKAGE_SPECIFIC_HEAD = 2
        private const val QUERY_PACKAGE_ALL_BY_APP_OWNER = 3
        private const val QUERY_PACKAGE_ALL_BY_PACKAGE_NAME = 4
        private const val QUERY_PACKAGE_SPECIFIC_ALL_HEAD = 5
        private const val QUERY_INSTALLED = 6
        private const val QUERY_INSTALLED_SPECIFIC = 7
        private const val QUERY_PACKAGE_MD5 = 8
        private const val QUERY_PACKAGE_FULLY_MATCHED_HEAD = 9
        private const val QUERY_PACKAGE_SPECIFIC_DISTRIBUTION_HEAD = 10
        private const val QUERY_PACKAGE_DISTRIBUTION = 11
        private const val QUERY_INSTALLED_WITH_LATEST = 12

        /**
         * Segment indices count from "package" or "installed" at index 0. A URI with no registered
         * pattern makes match return -1, which falls to the else branch and throws
         * IllegalStateException.
         */
        fun parse(uri: Uri): ProviderContract {
            val parseResult = uriMatcher.match(uri)
            return when (parseResult) {
                QUERY_PACKAGE_SPECIFIC_ALL_HEAD -> {
                    AllByAppOwnerAndPackageName(uri.pathSegments[1], uri.pathSegments[2])
                }
                QUERY_PACKAGE_ALL_BY_PACKAGE_NAME -> AllByPackageName(uri.pathSegments[2])
                QUERY_PACKAGE_ALL_BY_APP_OWNER -> AllByAppOwnerName(uri.pathSegments[1])
                QUERY_PACKAGE_ALL -> AllPackages
                QUERY_PACKAGE_SPECIFIC_HEAD -> SpecificHead(
                    uri.pathSegments[1],
                    uri.pathSegments[2]
                )
                QUERY_PACKAGE_FULLY_MATCHED_HEAD -> FullyMatchedHead(
                    appOwnerName = uri.pathSegments[1],
                    packageName = uri.pathSegments[2],
                    revision = uri.pathSegments[3].toInt()
                )
                QUERY_INSTALLED -> AllInstalled
                QUERY_INSTALLED_SPECIFIC -> SpecificInstalledPackage(uri.pathSegments[1])
                QUERY_PACKAGE_MD5 -> HeadByMd5Hex(uri.pathSegments[2])
                QUERY_PACKAGE_DISTRIBUTION -> SpecificDistributionPackage(
                    uri.pathSegments[2]
                )
                QUERY_PACKAGE_SPECIFIC_DISTRIBUTION_HEAD -> {
                    AllByAppOwnerNameAndDistributionId(uri.pathSegments[1], uri.pathSegments[2], uri.pathSegments[3])
                }
                QUERY_INSTALLED_WITH_LATEST -> InstalledWithLatest
                else -> throw IllegalStateException("$parseResult is unknown")
            }
        }
    }
}
