/*
 * Converts AppPackage to and from JSON objects with Moshi, mapping each JSON key to one
 * constructor parameter through a per-type delegate adapter. fromJson reads keys in any order into
 * local nullable variables, rejects explicit nulls for required keys and skips unknown ones, then
 * builds the object only after the whole JSON object has been consumed. A bit mask records which
 * of the four defaulted keys appeared. If all four did, the primary constructor is called
 * directly; otherwise a cached reflective constructor lets AppPackage fill in its own defaults.
 * toJson writes all eighteen keys back in a fixed order.
 */
package com.zenvevex.api.entity

import android.content.pm.PackageInfo
import com.zenvevex.api.entity.v1.EmbeddedSdk
import com.zenvevex.api.moshi.SetDefaultIfNull
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppPackageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AppPackage>() {
  /**
   * Key order here fixes the indices that selectName returns, so entry 0 is "name" and entry 17 is
   * "embedded_sdk"; inserting or reordering a key means renumbering every branch in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "user", "package_name",
      "revision", "file", "file_size", "md5", "icon", "message", "signature", "version_code",
      "version_name", "sdk_version", "target_sdk_version", "sdk_abilities", "fingerprints",
      "lineages", "embedded_sdk")

  /**
   * Shared by every required String key; each call site turns a null result from it into an error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val appOwnerAdapter: JsonAdapter<AppOwner> = moshi.adapter(AppOwner::class.java,
      emptySet(), "appOwner")

  /**
   * Looked up for the primitive int type; revision has no default, so a missing key fails at
   * construction.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "revision")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "packageFile")

  /**
   * Requested with the SetDefaultIfNull qualifier, so Moshi resolves it through whichever factory
   * handles that annotation rather than the plain Long adapter; a null result still raises an
   * error in fromJson.
   */
  private val longAtSetDefaultIfNullAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      setOf(SetDefaultIfNull("\u0000")), "packageSize")

  /**
   * Uses the boxed Integer type so that a JSON null can be kept as null for targetSdkVersion.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "targetSdkVersion")

  /**
   * Like the two list adapters below, this carries the SetDefaultIfNull qualifier; its parameter
   * is one of the four tracked by the mask in fromJson.
   */
  private val listOfRemoteFeatureFlagAtSetDefaultIfNullAdapter:
      JsonAdapter<List<RemoteFeatureFlag>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      RemoteFeatureFlag::class.java), setOf(SetDefaultIfNull("\u0000")), "remoteFeatureFlags")

  private val listOfApkFingerprintAtSetDefaultIfNullAdapter:
      JsonAdapter<List<ApkFingerprint>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      ApkFingerprint::class.java), setOf(SetDefaultIfNull("\u0000")), "apkFingerprints")

  private val listOfApkLineageAtSetDefaultIfNullAdapter:
      JsonAdapter<List<ApkLineage>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      ApkLineage::class.java), setOf(SetDefaultIfNull("\u0000")), "apkLineages")

  private val nullableEmbeddedSdkAdapter: JsonAdapter<EmbeddedSdk?> =
      moshi.adapter(EmbeddedSdk::class.java, emptySet(), "embeddedSdk")

  @Volatile
  private var constructorRef: Constructor<AppPackage>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("AppPackage").append(')')
  }

  /**
   * A required key that is present with a null value throws at once via unexpectedNull, while a
   * required key that is absent throws only after endObject via missingProperty.
   */
  override fun fromJson(reader: JsonReader): AppPackage {
    var name: String? = null
    var appOwner: AppOwner? = null
    var packageName: String? = null
    var revision: Int? = null
    var packageFile: String? = null
    var packageSize: Long? = null
    var packageMd5: String? = null
    var icon: String? = null
    var message: String? = null
    var sha1Signature: String? = null
    var _versionCode: String? = null
    var _versionName: String? = null
    var _minSdkVersion: String? = null
    var targetSdkVersion: Int? = null
    var remoteFeatureFlags: List<RemoteFeatureFlag>? = null
    var apkFingerprints: List<ApkFingerprint>? = null
    var apkLineages: List<ApkLineage>? = null
    var embeddedSdk: EmbeddedSdk? = null
    // Starts with every bit set. Bits 14 to 17 stand for sdk_abilities, fingerprints, lineages and
    // embedded_sdk and are cleared when their keys are read, so a bit that is still set tells the
    // constructor to use that parameter's default.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are consumed without error, so extra keys in the payload do not break
          // parsing.
          reader.skipName()
          reader.skipValue()
        }
        0 -> name = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("name", "name", reader)
        1 -> appOwner = appOwnerAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("appOwner", "user", reader)
        2 -> packageName = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("packageName", "package_name", reader)
        3 -> revision = intAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("revision", "revision", reader)
        // Optional key: a JSON null and an absent key both leave packageFile null, with no error.
        4 -> packageFile = nullableStringAdapter.fromJson(reader)
        5 -> packageSize = longAtSetDefaultIfNullAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("packageSize", "file_size", reader)
        6 -> packageMd5 = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("packageMd5", "md5", reader)
        7 -> icon = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("icon", "icon", reader)
        8 -> message = nullableStringAdapter.fromJson(reader)
        9 -> sha1Signature = nullableStringAdapter.fromJson(reader)
        10 -> _versionCode = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("_versionCode", "version_code", reader)
        11 -> _versionName = nullableStringAdapter.fromJson(reader)
        12 -> _minSdkVersion = nullableStringAdapter.fromJson(reader)
        13 -> targetSdkVersion = nullableIntAdapter.fromJson(reader)
        // The bit is cleared only after a non-null list was read, since a null has already thrown.
        14 -> {
          remoteFeatureFlags =
              listOfRemoteFeatureFlagAtSetDefaultIfNullAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("remoteFeatureFlags", "sdk_abilities", reader)

          // $mask is inverted
          mask0 = mask0 and 0x4000.inv()
        }
        15 -> {
          apkFingerprints =
              listOfApkFingerprintAtSetDefaultIfNullAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("apkFingerprints", "fingerprints", reader)

          // $mask is inverted
          mask0 = mask0 and 0x8000.inv()
        }
        16 -> {
          apkLineages =
              listOfApkLineageAtSetDefaultIfNullAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("apkLineages", "lineages", reader)

          // $mask is inverted
          mask0 = mask0 and 0x10000.inv()
        }

        // embedded_sdk may be null and still clears bit 17, so an explicit null is passed to the
        // constructor instead of being replaced by the default.
        17 -> {
          embeddedSdk = nullableEmbeddedSdkAdapter.fromJson(reader)
          // $mask is inverted
          mask0 = mask0 and 0x20000.inv()
        }
      }
    }
    reader.endObject()
    // 0xfffc3fff is -1 with bits 14 to 17 cleared, meaning all four defaulted keys appeared; for
    // example, a payload without lineages leaves bit 16 set, mask0 becomes 0xfffd3fff, and the
    // reflective path runs instead.
    if (mask0 == 0xfffc3fff.toInt()) {
      // The list casts cannot fail here because the mask proves that each list was assigned a
      // non-null value; required values are still checked for absence one by one.
      return AppPackage(
          name = name ?: throw Util.missingProperty("name", "name", reader),
          appOwner = appOwner ?: throw Util.missingProperty("appOwner", "user", reader),
          packageName =
              packageName ?: throw Util.missingProperty("packageName", "package_name", reader),
          revision = revision ?: throw Util.missingProperty("revision", "revision", reader),
          packageFile = packageFile,
          packageSize = packageSize ?: throw Util.missingProperty("packageSize", "file_size", reader),
          packageMd5 = packageMd5 ?: throw Util.missingProperty("packageMd5", "md5", reader),
          icon = icon ?: throw Util.missingProperty("icon", "icon", reader),
          _message = message,
          _sha1Signature = sha1Signature,
          _versionCode = _versionCode ?: throw Util.missingProperty("_versionCode",
              "version_code", reader),
          _versionName = _versionName,
          _minSdkVersion = _minSdkVersion,
          targetSdkVersion = targetSdkVersion,
          remoteFeatureFlags = remoteFeatureFlags as List<RemoteFeatureFlag>,
          apkFingerprints = apkFingerprints as List<ApkFingerprint>,
          apkLineages = apkLineages as List<ApkLineage>,
          embeddedSdk = embeddedSdk
      )
    } else {
      // The lookup must match AppPackage's Kotlin default-arguments constructor: the 18 parsed
      // parameters, 7 further parameters, an int mask and the marker type. If these types drift
      // from AppPackage's constructor, getDeclaredConstructor throws.
      @Suppress("DEPRECATION")
      val localConstructor: Constructor<AppPackage> = this.constructorRef ?: AppPackage::class.java.getDeclaredConstructor(String::class.java, AppOwner::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java, Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaObjectType, MutableList::class.java, MutableList::class.java, MutableList::class.java, EmbeddedSdk::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaObjectType, String::class.java, PackageInfo::class.java, Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The seven trailing nulls fill parameters that have no JSON key; since mask0 started at -1,
      // their bits 18 to 24 stay set, so AppPackage supplies their defaults, and the final null
      // fills the marker slot.
      return localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
          appOwner ?: throw Util.missingProperty("appOwner", "user", reader),
          packageName ?: throw Util.missingProperty("packageName", "package_name", reader),
          revision ?: throw Util.missingProperty("revision", "revision", reader),
          packageFile,
          packageSize ?: throw Util.missingProperty("packageSize", "file_size", reader),
          packageMd5 ?: throw Util.missingProperty("packageMd5", "md5", reader),
          icon ?: throw Util.missingProperty("icon", "icon", reader),
          message,
          sha1Signature,
          _versionCode ?: throw Util.missingProperty("_versionCode", "version_code", reader),
          _versionName,
          _minSdkVersion,
          targetSdkVersion,
          remoteFeatureFlags,
          apkFingerprints,
          apkLineages,
          embeddedSdk,
          // remaining properties are left to their defaults
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          mask0,
          null
      )
    }
  }

  /**
   * Writes the underscore-prefixed properties directly, which are the same values fromJson passes
   * to the constructor, using the same delegate adapters as reading.
   */
  override fun toJson(writer: JsonWriter, value_: AppPackage?) {
    // The adapter accepts only non-null values, so a null must be handled by a nullSafe() wrapper
    // before it reaches this method.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("user")
    appOwnerAdapter.toJson(writer, value_.appOwner)
    writer.name("package_name")
    stringAdapter.toJson(writer, value_.packageName)
    writer.name("revision")
    intAdapter.toJson(writer, value_.revision)
    writer.name("file")
    nullableStringAdapter.toJson(writer, value_.packageFile)
    writer.name("file_size")
    longAtSetDefaultIfNullAdapter.toJson(writer, value_.packageSize)
    writer.name("md5")
    stringAdapter.toJson(writer, value_.packageMd5)
    writer.name("icon")
    stringAdapter.toJson(writer, value_.icon)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_._message)
    writer.name("signature")
    nullableStringAdapter.toJson(writer, value_._sha1Signature)
    writer.name("version_code")
    stringAdapter.toJson(writer, value_._versionCode)
    writer.name("version_name")
    nullableStringAdapter.toJson(writer, value_._versionName)
    writer.name("sdk_version")
    nullableStringAdapter.toJson(writer, value_._minSdkVersion)
    writer.name("target_sdk_version")
    nullableIntAdapter.toJson(writer, value_.targetSdkVersion)
    writer.name("sdk_abilities")
    // The lists go through the same qualified adapters used for reading, so any handling tied to
    // SetDefaultIfNull applies on writing too.
    listOfRemoteFeatureFlagAtSetDefaultIfNullAdapter.toJson(writer,
        value_.remoteFeatureFlags)
    writer.name("fingerprints")
    listOfApkFingerprintAtSetDefaultIfNullAdapter.toJson(writer, value_.apkFingerprints)
    writer.name("lineages")
    listOfApkLineageAtSetDefaultIfNullAdapter.toJson(writer, value_.apkLineages)
    writer.name("embedded_sdk")
    nullableEmbeddedSdkAdapter.toJson(writer, value_.embeddedSdk)
    writer.endObject()
  }
}
