/*
 * Payload of a JSON Web Token whose @Key fields are filled by the Google HTTP client JSON parser
 * from keys with the same names. The parent Payload class handles the standard token claims. The
 * hash and nonce fields hold base64 text, and their getters decode it into fresh byte arrays on
 * every call, returning null when the key was absent. getAsString builds a readable multi-line
 * report from the decoded values, while toString prints the raw strings.
 */
package de.pribera.safetynet.attest.domain;

import com.google.api.client.json.webtoken.JsonWebToken;
import com.google.api.client.util.Base64;
import com.google.api.client.util.Key;

import java.util.Arrays;

public class AttestationStatement extends JsonWebToken.Payload {

  @Key
  private String advice;
  @Key
  private String[] apkCertificateDigestSha256;
  @Key
  private String apkDigestSha256;
  @Key
  private String apkPackageName;
  /**
   * Primitive fields read false or 0 when their key is missing from the JSON, so an absent flag
   * cannot be told apart from an explicit false.
   */
  @Key
  private boolean basicIntegrity;
  @Key
  private boolean ctsProfileMatch;
  @Key
  private String evaluationType;
  @Key
  private String nonce;
  @Key
  private long timestampMs;

  /**
   * Public no-argument constructor through which the parser creates the payload before filling its
   * fields.
   */
  public AttestationStatement() {
  }

  public String getAdvice() {
    return this.advice;
  }

  /**
   * Each base64 entry is decoded separately, so the result has one byte array per certificate
   * string, in the same order; every call allocates new arrays.
   */
  public byte[][] getApkCertificateDigestSha256() {
    if (this.apkCertificateDigestSha256 != null) {
      byte[][] dig = new byte[this.apkCertificateDigestSha256.length][];
      for (int i = 0; i < this.apkCertificateDigestSha256.length; i++) {
        dig[i] = Base64.decodeBase64(this.apkCertificateDigestSha256[i]);
      }
      return dig;
    } else {
      return null;
    }
  }

  public byte[] getApkDigestSha256() {
    return this.apkDigestSha256 != null ? Base64.decodeBase64(this.apkDigestSha256) : null;
  }

  public String getApkPackageName() {
    return this.apkPackageName;
  }

  /**
   * The nonce bytes are turned back into text with the platform default charset, and each decoding
   * getter runs twice here. Digests print as signed byte lists such as "[12, -3, ...]", while a
   * missing evaluation type or advice prints "null", unlike the nonce's "n/a".
   */
  public String getAsString() {
    StringBuilder sb = new StringBuilder();
    sb.append("The content of the attestation statement is:");
    sb.append("\n");
    sb.append("Nonce String: ");
    if (this.getNonce() != null) {
      sb.append(new String(this.getNonce()));
    } else {
      sb.append("n/a");
    }
    sb.append("\n");
    sb.append("Timestamp: ");
    sb.append(this.getTimestampMs());
    sb.append(" ms");
    if (this.getApkPackageName() != null) {
      sb.append("\n");
      sb.append("APK package name: ");
      sb.append(this.getApkPackageName());
    }

    if (this.getApkDigestSha256() != null) {
      sb.append("\n");
      sb.append("APK digest SHA256: ");
      sb.append(Arrays.toString(this.getApkDigestSha256()));
    }

    if (this.getApkCertificateDigestSha256() != null) {
      sb.append("\n");
      sb.append("APK signing digest SHA256: ");
      sb.append(Arrays.deepToString(this.getApkCertificateDigestSha256()));
    }

    sb.append("\n");
    sb.append("CTS profile match: ").append(this.isCtsProfileMatch());
    sb.append("\n");
    sb.append("Basic integrity match: ").append(this.hasBasicIntegrity());
    sb.append("\n");
    sb.append("Evaluation type: ").append(this.getEvaluationType());
    sb.append("\n");
    sb.append("Advice: ").append(this.getAdvice());
    return sb.toString();
  }

  public String getEvaluationType() {
    return this.evaluationType;
  }

  public byte[] getNonce() {
    return this.nonce != null ? Base64.decodeBase64(this.nonce) : null;
  }

  public long getTimestampMs() {
    return this.timestampMs;
  }

  public boolean hasBasicIntegrity() {
    return this.basicIntegrity;
  }

  public boolean isCtsProfileMatch() {
    return this.ctsProfileMatch;
  }

  @Override
  public String toString() {
    // Shows the undecoded base64 strings, unlike getAsString.
    return "AttestationStatement{" +
        "nonce='" + nonce + '\'' +
        ", timestampMs=" + timestampMs +
        ", apkPackageName='" + apkPackageName + '\'' +
        ", apkCertificateDigestSha256=" + Arrays.toString(apkCertificateDigestSha256) +
        ", apkDigestSha256='" + apkDigestSha256 + '\'' +
        ", ctsProfileMatch=" + ctsProfileMatch +
        ", basicIntegrity=" + basicIntegrity +
        ", evaluationType=" + evaluationType +
        ", advice=" + advice +
        '}';
  }
}
