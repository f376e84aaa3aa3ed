# Run by Maven (generate-sources, see pom.xml). Unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes on the class path (target/classes) and runs aapt to make R (app + libraries)
# and target/resources.ap_ (read by Robolectric through src/test/resources/com/android/tools/test_config.properties).
set -e
command -v aapt >/dev/null || { apt-get update -q && apt-get install -y -q aapt android-framework-res unzip; }
T=target; S="-S src/main/res"; P=""
mkdir -p $T/classes $T/generated-sources/r
for a in $T/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d $d ]; then unzip -q $a -d $d; if [ -f $d/classes.jar ]; then unzip -q -o $d/classes.jar -d $T/classes; fi; fi
  if [ -d $d/res ]; then S="$S -S $d/res"; fi
  if [ -s $d/R.txt ]; then P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
# aapt v1 knows no <id name=".."/> shorthand, nor android:lStar (API 31; Debian's framework-res is API 29):
# rename it so R.styleable.ColorStateListItem_android_lStar still exists (ContextCompat.getColorStateList needs it).
# facebook-common's two themes derive from appcompat and its device-login dialogs use cardview, neither of which
# the code reaches: derive the themes from the platform's and drop those two layouts.
rm -f $T/aar/facebook-common-*/res/layout/com_facebook_*_dialog_fragment.xml
find $T/aar -path '*/res/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e 's/"android:lStar"/"android_lStar" format="float"/' \
  -e 's/"@style\/Theme.AppCompat./"@android:style\/Theme.Material./' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
