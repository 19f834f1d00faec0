/*
 * Builds a readable track name from a media Format using string resources. getTrackName first
 * settles the track type from the MIME type, falling back to the codecs list and then to video
 * size or audio properties. It then joins role, resolution and bitrate for video; language,
 * channel layout and bitrate for audio; or the language label for any other type. joinLabels
 * merges the non-empty parts through the exo_item_list format. An empty result falls back to an
 * unknown-track string that names the language when one is set.
 */
package app.ui;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Util;
import androidx.media3.ui.TrackNameProvider;

import com.evdenor.xnappsalesng.khz.R;

import java.util.Locale;
import java.util.Objects;

public final class TrackLabelFormatter implements TrackNameProvider {

    public final Resources resources;

    public TrackLabelFormatter(Resources resources) {
        // Null resources fail here, at construction, rather than on the first label.
        this.resources = Objects.requireNonNull(resources);
    }

    @Override
    public String getTrackName(Format format) {

        // The track type is video, audio, or unknown when neither can be told.
        int trackType = MimeTypes.getTrackType(format.sampleMimeType);

        if (trackType == C.TRACK_TYPE_UNKNOWN) {
            // Infer the track type from the codecs, then from the video size or the audio properties.
            String videoMimeType = null;
            if (format.codecs != null) {
                // Codecs are split on commas with optional surrounding whitespace, and limit -1
                // keeps trailing empty entries. For example, "avc1.64001F, mp4a.40.2" gives two
                // codecs, the first of which maps to a video MIME type, so the track becomes
                // video.
                String[] codecs = TextUtils.isEmpty(format.codecs)
                        ? new String[0]
                        : format.codecs.trim().split("(\\s*,\\s*)", -1);
                for (String codec : codecs) {
                    String mimeType = MimeTypes.getMediaMimeType(codec);
                    if (mimeType != null && MimeTypes.isVideo(mimeType)) {
                        videoMimeType = mimeType;
                        break;
                    }
                }
            }
            // Video wins over audio, so a codecs list holding both a video and an audio codec
            // gives the video type.
            if (videoMimeType != null) {
                trackType = C.TRACK_TYPE_VIDEO;
            } else {
                String audioMimeType = null;
                if (format.codecs != null) {
                    // Audio codecs are scanned only when no video codec was found, using the same
                    // split.
                    String[] codecs = TextUtils.isEmpty(format.codecs)
                            ? new String[0]
                            : format.codecs.trim().split("(\\s*,\\s*)", -1);
                    for (String codec : codecs) {
                        String mimeType = MimeTypes.getMediaMimeType(codec);
                        if (mimeType != null && MimeTypes.isAudio(mimeType)) {
                            audioMimeType = mimeType;
                            break;
                        }
                    }
                }
                if (audioMimeType != null) {
                    trackType = C.TRACK_TYPE_AUDIO;
                } else if (format.width != -1 || format.height != -1) {
                    trackType = C.TRACK_TYPE_VIDEO;
                } else if (format.channelCount != -1 || format.sampleRate != -1) {
                    trackType = C.TRACK_TYPE_AUDIO;
                } else {
                    trackType = C.TRACK_TYPE_UNKNOWN;
                }
            }
        }

        String trackName;
        if (trackType == C.TRACK_TYPE_VIDEO) {
            // The resolution is added only when both width and height are known; for example, 1920
            // and 1080 fill the resolution string, which sits between the role label and the
            // bitrate.
            trackName =
                    joinLabels(
                            getRoleLabel(format),
                            format.width != -1 && format.height != -1
                                    ? resources.getString(R.string.exo_track_resolution, format.width, format.height)
                                    : "",
                            getBitrateLabel(format));
        } else if (trackType == C.TRACK_TYPE_AUDIO) {
            int channelCount = format.channelCount;
            String channelCountLabel = "";
            // A count of 0 or unset leaves the label empty. 1 is mono, 2 is stereo, 6 and 7 both
            // read as 5.1, 8 reads as 7.1, and 3 to 5 or anything above 8 reads as plain surround.
            if (channelCount != -1 && channelCount >= 1) {
                switch (channelCount) {
                    case 1:
                        channelCountLabel = resources.getString(R.string.exo_track_mono);
                        break;
                    case 2:
                        channelCountLabel = resources.getString(R.string.exo_track_stereo);
                        break;
                    case 6:
                    case 7:
                        channelCountLabel = resources.getString(R.string.exo_track_surround_5_point_1);
                        break;
                    case 8:
                        channelCountLabel = resources.getString(R.string.exo_track_surround_7_point_1);
                        break;
                    default:
                        channelCountLabel = resources.getString(R.string.exo_track_surround);
                        break;
                }
            }
            trackName =
                    joinLabels(
                            getLanguageLabel(format),
                            channelCountLabel,
                            getBitrateLabel(format));
        } else {
            trackName = getLanguageLabel(format);
        }
        // An empty name falls back to the unknown-track string, which includes the language code
        // when that code has non-blank text.
        return trackName.length() == 0
                ? (format.language == null || format.language.trim().isEmpty()
                ? resources.getString(R.string.exo_track_unknown)
                : resources.getString(R.string.exo_track_unknown_name, format.language))
                : trackName;
    }

    public String getBitrateLabel(Format format) {
        // Format bitrate is in bits per second; dividing it as a float by 1,000,000 gives
        // megabits, so 2,500,000 passes 2.5 to the format string.
        return format.bitrate == -1
                ? ""
                : resources.getString(R.string.exo_track_bitrate, format.bitrate / 1000000f);
    }

    public String getLanguageLabel(Format format) {
        String languageLabel = "";
        // "und" is treated like an empty language and gets no display name.
        if (!TextUtils.isEmpty(format.language)
                && !"und".equals(format.language)) {
            // Below API 21 the tag is passed to the Locale constructor as a language only.
            Locale languageLocale =
                    Util.SDK_INT >= 21
                            ? Locale.forLanguageTag(format.language)
                            : new Locale(format.language);
            Locale defaultLocale =
                    Util.SDK_INT >= 24
                            ? Locale.getDefault(Locale.Category.DISPLAY)
                            : Locale.getDefault();
            String languageName = languageLocale.getDisplayName(defaultLocale);
            if (!TextUtils.isEmpty(languageName)) {
                try {
                    // Only the first code point is upper-cased, in the display locale, so a name
                    // starting with a surrogate pair keeps both halves together; "français"
                    // becomes "Français".
                    int firstCodePointLen = languageName.offsetByCodePoints(0, 1);
                    languageLabel =
                            languageName.substring(0, firstCodePointLen).toUpperCase(defaultLocale)
                                    + languageName.substring(firstCodePointLen);
                } catch (IndexOutOfBoundsException e) {
                    // Keep the display name as it is.
                    languageLabel = languageName;
                }
            }
        }
        String roleLabel = getRoleLabel(format);
        // Role labels are appended to the language. When both are empty, the format's own label is
        // used, or an empty string if there is none.
        languageLabel = joinLabels(languageLabel, roleLabel);
        if (TextUtils.isEmpty(languageLabel)) {
            languageLabel =
                    TextUtils.isEmpty(format.label) ? "" : format.label;
        }
        return languageLabel;
    }

    public String getRoleLabel(Format format) {
        int roleFlags = format.roleFlags;
        String roleLabel = "";
        // Role bits: 2 is alternate, 4 supplementary and 8 commentary, and either 0x40 or 0x400
        // means closed captions. Each set bit adds its label in that order.
        if ((roleFlags & 2) != 0) {
            roleLabel = resources.getString(R.string.exo_track_role_alternate);
        }
        if ((roleFlags & 4) != 0) {
            roleLabel = joinLabels(roleLabel, resources.getString(R.string.exo_track_role_supplementary));
        }
        if ((roleFlags & 8) != 0) {
            roleLabel = joinLabels(roleLabel, resources.getString(R.string.exo_track_role_commentary));
        }
        if ((roleFlags & 0x440) != 0) {
            roleLabel = joinLabels(roleLabel, resources.getString(R.string.exo_track_role_closed_captions));
        }
        return roleLabel;
    }

    /**
     * Empty parts are skipped. The first non-empty part starts the name, and each later one is
     * merged with it through exo_item_list, so ("", "English", "Stereo") gives the list format of
     * English and Stereo. A null part throws NullPointerException.
     */
    public String joinLabels(String... labels) {
        String trackName = "";
        for (String label : labels) {
            if (label.length() > 0) {
                if (TextUtils.isEmpty(trackName)) {
                    trackName = label;
                } else {
                    trackName = resources.getString(R.string.exo_item_list, trackName, label);
                }
            }
        }
        return trackName;
    }
}
