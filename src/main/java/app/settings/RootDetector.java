/*
 * Runs a fixed series of device-state checks when initialize is called and passes the combined
 * result to the base class through bind. evaluate calls each check in turn and ORs its boolean
 * into one of three groups, then builds an EnvironmentState from the negated groups. Every check
 * that fires records one event through addPairEvent or addFlagEvent before it returns true.
 * Several checks take a detect flag: with false they search ROOT_PACKAGES plus one fixed
 * substring, and with true they search MANAGER_PACKAGES. The true calls run only inside the
 * EncodedStringMatcher gate. The detailed field decides whether matched names appear in event
 * details.
 */
package app.settings;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.keystore.BitFlags;

import app.host.ReportDispatcher;

import app.base.EnvironmentState;
import app.base.ReportListener;
import app.shell.ShellCommand;
import app.strmatch.EncodedStringMatcher;
import app.text.StringDecoder;

public class RootDetector extends SettingsItem {

    /**
     * Captures the reaction and the detail switch once, so every check in one run sees the same
     * values. The reaction may be null; evaluate guards for that.
     */
    public RootDetector(ReportDispatcher reportDispatcher, BitFlags bitFlags, ReportListener reportListener) {
        super(reportDispatcher, bitFlags, reportListener);
        this.reaction = reportListener.getReactions().getRootReaction();
        this.detailed = reportDispatcher.isEnabled();
    }

    /**
     * May be null. evaluate runs its extra binary check only when this holds 2 or 3.
     */
    public final Integer reaction;
    /**
     * When true, events carry the matched package, process name or command. When false, most carry
     * a fixed placeholder string, and checkBuildProps carries only the command.
     */
    public final boolean detailed;

    @Override
    public boolean isEnabled() {
        // Returns true no matter what reaction or detailed hold.
        return true;
    }

    @Override
    public void initialize(Context appContext) {
        // Runs the whole evaluation once with the given context. Nothing here stops a second call
        // from running it again.
        performCheck(appContext);
    }

    public void performCheck(Context context) {
        PackageManager packageManager = context.getPackageManager();

        // The EnvironmentState built by evaluate is passed through timeRun, and whatever timeRun
        // yields is handed to bind.
        super.bind(timeRun(() -> evaluate(context, packageManager)));
    }

    /**
     * Each check is combined with |=, which does not short-circuit. Every check in a group
     * therefore runs and can record its own event, even after an earlier check has already fired.
     */
    private EnvironmentState evaluate(Context context, PackageManager packageManager) {
        boolean detected = false;
        boolean detected_root = false;
        boolean detected_manager = false;

        detected |= checkBuildTags();
        detected |= checkInstalledPackages(context);
        detected |= checkSystemPropertyEquals(StringDecoder.decrypt("980AA4DF259D910CD4"), StringDecoder.xor(StringDecoder.hexToBytes("DA")));
        detected |= scanKnownSuPaths();
        detected |= checkSuFilesList();
        detected |= scanPathForSu();

        // The null test must come first. Comparing a null Integer with an int would unbox it and
        // throw a NullPointerException.
        if (reaction != null && (reaction == 2 || reaction == 3)) {
            detected |= checkBinaryAndReport(StringDecoder.xor(StringDecoder.hexToBytes("9910")));
        }

        detected |= checkMarkerFileMissing();
        detected |= scanWritablePaths();

        detected_root |= checkRootFlag();
        detected_root |= checkPrefixedPackage(StringDecoder.xor(StringDecoder.hexToBytes("9910")));
        detected_root |= checkDangerousProps();

        // Checks that feed the third group run only when this match succeeds. The same test is
        // repeated with the same arguments before the second block of such checks.
        if (EncodedStringMatcher.matchesEncoded("8804F9C523", StringDecoder.xor(StringDecoder.hexToBytes("8C10E6C0")))) {
            detected_manager |= checkPathsWithSuffix(StringDecoder.xor(StringDecoder.hexToBytes("8810F9D522919C")));
            detected_manager |= checkBinaryAndReport(StringDecoder.xor(StringDecoder.hexToBytes("8810F9D522919C")));
            detected_manager |= checkPrefixedPackage(StringDecoder.xor(StringDecoder.hexToBytes("8810F9D522919C")));
            detected_manager |= checkPropertyValue();
        }

        // These false-mode calls feed the first group. Their true-mode counterparts below feed
        // detected_manager.
        detected |= checkRunningProcesses(context, false);
        detected |= checkBuildProps(false);
        detected |= checkPackagesInstalled(packageManager, false);
        detected |= checkUsageStats(context, false);

        if (EncodedStringMatcher.matchesEncoded("8804F9C523", StringDecoder.xor(StringDecoder.hexToBytes("8C10E6C0")))) {
            detected_manager |= checkRunningProcesses(context, true);
            detected_manager |= checkBuildProps(true);
            detected_manager |= checkPackagesInstalled(packageManager, true);
            detected_manager |= checkUsageStats(context, true);
            detected_manager |= checkBuildCodes();
            detected_manager |= checkManagerActivities(packageManager);
        }

        // Each flag is inverted, so a true field means that no check in its group fired. For
        // example, if only checkRootFlag fires, the state is built as (true, false, true).
        return new EnvironmentState(!detected, !detected_root, !detected_manager);
    }

    public final boolean checkBuildCodes() {
        // Only the values 142, 143 and 144 count as a hit. 142 and 143 each record one event and
        // 144 records two. Any other value records nothing and returns false.
        switch (ShellUtils.getSdkVersion()) {
            case 142:
                addFlagEvent(StringDecoder.decrypt("8316D9D90F90B41FC5C2"), StringDecoder.xor(StringDecoder.hexToBytes("9E17FFC9")));
                return true;
            case 143:
                addFlagEvent(StringDecoder.decrypt("8204F9E121998D0DDAE7DF92A803AA0093D2AA"), StringDecoder.xor(StringDecoder.hexToBytes("9E17FFC9")));
                return true;
            case 144:
                addFlagEvent(StringDecoder.decrypt("8204F9E121998D0DDAE7DF92A803AA0093D2AA"), StringDecoder.xor(StringDecoder.hexToBytes("9E17FFC9")));
                addFlagEvent(StringDecoder.xor(StringDecoder.hexToBytes("8316D9D90F90B41FC5C2")), StringDecoder.xor(StringDecoder.hexToBytes("9E17FFC9")));
                return true;
        }
        return false;
    }

    public final boolean checkUsageStats(Context context, boolean detect) {
        // getSystemService can return null, and the check then reports nothing found rather than
        // failing.
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(StringDecoder.decrypt("9F16EBCB258D901FC5D9"));
        if (usageStatsManager == null) return false;
        long now = System.currentTimeMillis();
        // The query window spans the last 100,000,000 ms, about 27.8 hours, asked for in daily
        // buckets.
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 100000000L, now);
        if (stats == null) return false;
        for (UsageStats usageStats : stats) {
            String pkg = usageStats.getPackageName();
            if (pkg == null) continue;
            // In detect mode only MANAGER_PACKAGES is searched and a flag event is recorded. The
            // ROOT_PACKAGES list and the fixed substring below are skipped by the continue.
            if (detect) {
                for (String targetPkg : SettingsKeys.MANAGER_PACKAGES) {
                    if (pkg.contains(targetPkg)) {
                        // The first match records an event and returns at once, so later usage
                        // entries are not examined.
                        addFlagEvent(StringDecoder.xor(StringDecoder.hexToBytes("8316D8D92E908D10D6F9C5B7B418990494C9BCAB0127B66A0CA4B58A9D5D8F71")), !detailed ? StringDecoder.xor(StringDecoder.hexToBytes("9E17FFC9")) : pkg);
                        return true;
                    }
                }
                continue;
            }
            // Matching is by substring. A ROOT_PACKAGES entry that appears anywhere inside a
            // package name is enough.
            for (String targetPkg : SettingsKeys.ROOT_PACKAGES) {
                if (pkg.contains(targetPkg)) {
                    addPairEvent(StringDecoder.xor(StringDecoder.hexToBytes("8316D8D92E908D10D6F9C5B7B418990494C9BCAB0127B66A0CA4B58A9D5D8F71")), !detailed ? StringDecoder.xor(StringDecoder.hexToBytes("9E17FFC9")) : pkg);
                    return true;
                }
            }

            // Checked only after no ROOT_PACKAGES entry matched this package name.
            if (pkg.contains(StringDecoder.xor(StringDecoder.hexToBytes("8704EDC53395")))) {
                addPairEvent(StringDecoder.xor(StringDecoder.hexToBytes("8316D8D92E908D10D6F9C5B7B418990494C9BCAB0127B66A0CA4B58A9D5D8F71")), !detailed ? StringDecoder.xor(StringDecoder.hexToBytes("9E17FFC9")) : pkg);
                return true;
            }
        }
        return false;
    }

    public final boolean checkManagerActivities(PackageManager packageManager) {
        // Activities are resolved for a single intent action with MATCH_ALL, and each resolved
        // package is then examined in turn.
        Intent intent = new Intent(StringDecoder.decrypt("8B0BEEDE2F978050D8C4C482A803D40084CEB0B73C7D9A5F36A7"));
        final int flags = PackageManager.MATCH_ALL;
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, flags);
        if (activities == null) return false;
        for (ResolveInfo resolveInfo : activities) {
            try {
                // Any exception from this lookup or the checks below is swallowed, and the loop
                // moves on to the next resolved activity.
                PackageInfo packageInfo = packageManager.getPackageInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
                if (packageInfo == null) continue;
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                if (appInfo == null) continue;
                // Integer division rounds down. A 30,720-byte APK gives 30 KB and falls in the
                // first band of 20 to 40 KB. A 12 MB APK gives 12,288 KB and falls in the second
                // band of 9,216 to 20,480 KB. A file that does not exist reports length 0 and so
                // matches neither band.
                long apkSizeKB = new File(appInfo.sourceDir).length() / 1024;
                boolean sizeMatch = (apkSizeKB >= 20 && apkSizeKB <= 40) || (apkSizeKB >= (9 * 1024) && apkSizeKB <= (20 * 1024));

                // A non-system app of a typical size with exactly this component layout
                if (sizeMatch && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && packageInfo.activities != null && packageInfo.services != null && packageInfo.receivers != null && packageInfo.providers != null && packageInfo.activities.length == 2 && packageInfo.services.length == 2 && packageInfo.receivers.length == 1 && packageInfo.providers.length == 1) {
                    // The nine required permissions are rebuilt for every candidate that passes
                    // the size and component tests.
                    Set<String> requiredPerms = new HashSet<>(Arrays.asList(
                            StringDecoder.xor(StringDecoder.hexToBytes("8B0BEEDE2F978050C1CFC28AAF04890888D4F7911C07924C31AC80")),
                            StringDecoder.xor(StringDecoder.hexToBytes("8B0BEEDE2F978050C1CFC28AAF04890888D4F79E1D0192592DA681AAB865B946B833C3EF05")),
                            StringDecoder.xor(StringDecoder.hexToBytes("8B0BEEDE2F978050C1CFC28AAF04890888D4F78D0116885C36A699A1A868A340")),
                            StringDecoder.xor(StringDecoder.hexToBytes("8B0BEEDE2F978050C1CFC28AAF04890888D4F7890716854720A898A8A36AAB40A124CDE913")),
                            StringDecoder.xor(StringDecoder.hexToBytes("8B0BEEDE2F978050C1CFC28AAF04890888D4F7991110924D2CB69AA1A86DA551A13AD9F801AAA1")),
                            StringDecoder.xor(StringDecoder.hexToBytes("8B0BEEDE2F978050C1CFC28AAF04890888D4F7901B17924130BF91B6B07BB35CBD2CC4E80FA9B7")),
                            StringDecoder.xor(StringDecoder.hexToBytes("8B0BEEDE2F978050C1CFC28AAF04890888D4F78D0116885836A793A1AE6AB84AA431")),
                            StringDecoder.xor(StringDecoder.hexToBytes("8B0BEEDE2F978050C1CFC28AAF04890888D4F78D0217964A3AB684A5BF71AB44AF36D5FB09AAAC31E4FEEFB29532A83EA6F98D911D1D")),
                            StringDecoder.xor(StringDecoder.hexToBytes("8B0BEEDE2F978050C1CFC28AAF04890888D4F78A1702825B2CBD8BADB269BE42A629D5FC01BDAF3FF6EFE3")))
                    );

                    // The length comparison is a cheap early exit. containsAll makes the real
                    // decision, so duplicate entries in requestedPermissions cannot cause a false
                    // match.
                    if (packageInfo.requestedPermissions != null && packageInfo.requestedPermissions.length >= requiredPerms.size() && new HashSet<>(Arrays.asList(packageInfo.requestedPermissions)).containsAll(requiredPerms)) {
                        String packageName = packageInfo.packageName;
                        String appName = packageInfo.applicationInfo.name;
                        // The detail joins the package name and applicationInfo.name with a
                        // separator. A null name appears as the text "null" through string
                        // concatenation.
                        addFlagEvent(StringDecoder.xor(StringDecoder.hexToBytes("8204F9E121998D0DDAF9C492A4")), packageName + StringDecoder.xor(StringDecoder.hexToBytes("CA")) + appName);
                        return true;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public final boolean checkBuildTags() {
        String tags = Build.TAGS;
        // Build.TAGS is tested for null before the substring search.
        boolean detected = tags != null && tags.contains(StringDecoder.decrypt("9E00F9D86D958107C2"));
        if (detected) {
            // The full tag string is recorded, not just the part that matched.
            addPairEvent(StringDecoder.decrypt("8B17EFF8258D9035D4D3C3A2A816980D82DE"), tags);
        }
        return detected;
    }

    public final boolean checkInstalledPackages(Context context) {
        // A null package list ends the check with no event.
        String[] suPackages = ShellUtils.getSuPackages();
        if (suPackages == null) return false;
        // Packages that are not installed are left out of the array, so it can be shorter than the
        // input or empty.
        String[] sourceDirs = getSourceDirs(context, suPackages);
        boolean detected = ShellUtils.containsSu(sourceDirs);
        if (detected) {
            addPairEvent(StringDecoder.decrypt("8B17EFED3095973FC7CBD98BA7159604"), StringDecoder.xor(StringDecoder.hexToBytes("8404FEC5369B")));
        }
        return detected;
    }

    public final String[] getSourceDirs(Context context, String[] packages) {
        ArrayList<String> dirs = new ArrayList<>();
        for (String pkg : packages) {
            // A null result means the package was not found, and that entry is skipped.
            ApplicationInfo info = getAppInfoOrNull(context, pkg);
            if (info != null) dirs.add(info.sourceDir);
        }
        return dirs.toArray(new String[dirs.size()]);
    }

    public final ApplicationInfo getAppInfoOrNull(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is turned into null. Any other exception propagates to
            // the caller.
            return null;
        }
    }

    public final boolean scanKnownSuPaths() {
        // Paths are tested in list order, and the first one that exists is recorded and ends the
        // scan.
        for (String path : SettingsKeys.SU_PATHS) {
            if (new File(path).exists()) {
                addPairEvent(StringDecoder.decrypt("8B17EFEA2992810DE1D8D594A3198E"), path);
                return true;
            }
        }
        return false;
    }

    /**
     * Each file name is tried against every base in SU_DIRECTORIES through checkPathsWithSuffix. The
     * first hit ends the search.
     */
    public final boolean checkSuFilesList() {
        for (String fileName : SettingsKeys.SU_FILE_NAMES) {
            if (checkPathsWithSuffix(fileName)) return true;
        }
        return false;
    }

    public final boolean checkSystemPropertyEquals(String property, String value) {
        // The property name is appended to a command prefix. A null result, such as when
        // executeSafely has no output, counts as no match.
        String result = ShellCommand.executeSafely(StringDecoder.decrypt("8D00FEDC3291945E") + property);
        // equals is an exact comparison, so output with trailing whitespace would not match.
        // checkPropertyValue trims its output for this reason.
        boolean detected = result != null && result.equals(value);
        if (detected) {
            // The detail is the property name, a separator and the expected value.
            addPairEvent(StringDecoder.xor(StringDecoder.hexToBytes("8316D9D5338A8113E1D8DF97A3058E18A2CBACB93E07B8")), property + StringDecoder.xor(StringDecoder.hexToBytes("CA5FAA")) + value);
        }
        return detected;
    }

    public final boolean checkPropertyValue() {
        String result = ShellCommand.executeSafely(StringDecoder.decrypt("8D00FEDC3291945EC3C59E83A3158F0680DBBBB437"));
        // The output is trimmed before matching, so a trailing newline from the command does not
        // prevent a match.
        if (result != null && EncodedStringMatcher.matchesEncoded("DB", result.trim())) {
            addPairEvent(StringDecoder.xor(StringDecoder.hexToBytes("890DEFCF2BAE9611C1CFC293BF339F0392DDBEB9303FB2")), StringDecoder.xor(StringDecoder.hexToBytes("9E17FFC9")));
            return true;
        }
        return false;
    }

    public final boolean checkRootFlag() {
        if (ShellUtils.isRooted()) {
            addPairEvent(StringDecoder.decrypt("980AE5D80E9F9017C7CF"), StringDecoder.xor(StringDecoder.hexToBytes("9E17FFC9")));
            return true;
        }
        return false;
    }

    public final boolean checkDangerousProps() {
        // Four property and value pairs are checked with ||, which short-circuits. The first match
        // stops the rest, so this method records at most one event.
        return checkSystemPropertyEquals(StringDecoder.decrypt("830BE3D86E8D921D9FC7D180AF04913E97DCAA"), StringDecoder.xor(StringDecoder.hexToBytes("9911E5DC309B80"))) || checkSystemPropertyEquals(StringDecoder.xor(StringDecoder.hexToBytes("830BE3D86E8D921D9FC7D180AF04913E97DCAABC")), StringDecoder.xor(StringDecoder.hexToBytes("9911E5DC309B80"))) || checkSystemPropertyEquals(StringDecoder.xor(StringDecoder.hexToBytes("830BE3D86E8D921D9FC7D180AF04913E94DFABAE3B30B2")), StringDecoder.xor(StringDecoder.hexToBytes("9911E5DC309B80"))) || checkSystemPropertyEquals(StringDecoder.xor(StringDecoder.hexToBytes("9A00F8DF298D9050DCCBD78EB51CD4098EDEBC")), StringDecoder.xor(StringDecoder.hexToBytes("DB")));
    }

    public final boolean scanPathForSu() {
        // The environment value is split on a separator, and each resulting directory is tested
        // for a fixed file name joined to it with File(dir, name).
        for (String dir : System.getenv(StringDecoder.decrypt("BA24DEE4")).split(StringDecoder.xor(StringDecoder.hexToBytes("D0")))) {
            if (new File(dir, StringDecoder.xor(StringDecoder.hexToBytes("9910"))).exists()) {
                // The directory where the file was found is recorded, and the scan stops there.
                addPairEvent(StringDecoder.xor(StringDecoder.hexToBytes("8316D9D90F90B41FC5C2")), dir);
                return true;
            }
        }
        return false;
    }

    public final boolean checkPrefixedPackage(String name) {
        for (String prefix : SettingsKeys.LOOKUP_COMMANDS) {
            // Any non-null output counts as found, whatever its content. Prefixes are tried in
            // LOOKUP_COMMANDS order.
            if (ShellCommand.executeSafely(prefix + StringDecoder.decrypt("CA") + name) != null) {
                addPairEvent(StringDecoder.xor(StringDecoder.hexToBytes("8904E4E9389B870BC5CFF388AB1A9B0F83EFAAB13C348076168ABC")), prefix + StringDecoder.xor(StringDecoder.hexToBytes("CA")) + name);
                return true;
            }
        }
        return false;
    }

    public final boolean checkBinaryAndReport(String binary) {
        boolean found = isCommandAvailable(binary);
        if (found) {
            addPairEvent(StringDecoder.decrypt("8904E4E9389B870BC5CFF388AB1A9B0F83"), binary);
        }
        return found;
    }

    public final boolean isCommandAvailable(String command) {
        // try-with-resources closes the stream whenever one was opened. A null stream means not
        // available, and any exception while starting or closing the process also yields false.
        try (InputStream stream = ShellCommand.startProcess(command)) {
            return stream != null;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Base and file name are joined by plain concatenation, so each SU_DIRECTORIES entry must already
     * end with a separator.
     */
    public final boolean checkPathsWithSuffix(String fileName) {
        for (String base : SettingsKeys.SU_DIRECTORIES) {
            if (new File(base + fileName).exists()) {
                addPairEvent(StringDecoder.decrypt("8B17EFEE2990850CD8CFC3B7B412890489CE"), base + fileName);
                return true;
            }
        }
        return false;
    }

    public final boolean scanWritablePaths() {
        for (String path : SettingsKeys.READ_ONLY_PATHS) {
            // Writability is tested with File.canWrite, and the first READ_ONLY_PATHS entry that
            // reports writable is recorded.
            if (new File(path).canWrite()) {
                addPairEvent(StringDecoder.decrypt("8B17EFEA2F92801BC3D9E795AF039B038BDF"), path);
                return true;
            }
        }
        return false;
    }

    public final boolean checkMarkerFileMissing() {
        // The logic is inverted compared with the other file checks: the check fires when the file
        // is absent.
        boolean missing = !new File(StringDecoder.decrypt("C500FECF6F8D811DC4D8D993BF58951586D9BCAA2620F9641699")).exists();
        if (missing) {
            addPairEvent(StringDecoder.xor(StringDecoder.hexToBytes("8316C5D821BD810CC5C3D68EA5168E04AAD3AAAB3B3DB0")), StringDecoder.xor(StringDecoder.hexToBytes("C500FECF6F8D811DC4D8D993BF58951586D9BCAA2620F9641699")));
        }
        return missing;
    }

    public final boolean checkRunningProcesses(Context context, boolean detect) {
        // Same null handling as checkUsageStats. A missing service or a null process list means
        // nothing was found.
        ActivityManager am = (ActivityManager) context.getSystemService(StringDecoder.decrypt("8B06FEC536979007"));
        if (am == null) return false;
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
            String name = info.processName;
            if (name == null) continue;
            // In detect mode only MANAGER_PACKAGES is searched, mirroring checkUsageStats.
            if (detect) {
                for (String pkg : SettingsKeys.MANAGER_PACKAGES) {
                    if (name.contains(pkg)) {
                        addFlagEvent(StringDecoder.xor(StringDecoder.hexToBytes("8316D8D92E908D10D6F9C5B7B418990494C9BCAB1330A3770980A09DB15B84628D00F8")), !detailed ? StringDecoder.xor(StringDecoder.hexToBytes("9E17FFC9")) : name);
                        return true;
                    }
                }
                continue;
            }
            // In the non-detect mode, each process name is matched by substring against
            // ROOT_PACKAGES and then against one fixed substring, as in checkUsageStats.
            for (String pkg : SettingsKeys.ROOT_PACKAGES) {
                if (name.contains(pkg)) {
                    addPairEvent(StringDecoder.xor(StringDecoder.hexToBytes("8316D8D92E908D10D6F9C5B7B418990494C9BCAB1330A3770980A09DB15B84628D00F8")), !detailed ? StringDecoder.xor(StringDecoder.hexToBytes("9E17FFC9")) : name);
                    return true;
                }
            }

            if (name.contains(StringDecoder.xor(StringDecoder.hexToBytes("8704EDC53395")))) {
                addPairEvent(StringDecoder.xor(StringDecoder.hexToBytes("8316D8D92E908D10D6F9C5B7B418990494C9BCAB1330A3770980A09DB15B84628D00F8")), !detailed ? StringDecoder.xor(StringDecoder.hexToBytes("9E17FFC9")) : name);
                return true;
            }
        }
        return false;
    }

    public final boolean checkBuildProps(boolean detect) {
        // Three commands are run in order, and a command that yields null output is skipped rather
        // than ending the check.
        String[] properties = {StringDecoder.decrypt("9A16"), StringDecoder.xor(StringDecoder.hexToBytes("9A16AA8101")), StringDecoder.xor(StringDecoder.hexToBytes("9A16AA8125"))};
        for (String prop : properties) {
            String result = ShellCommand.executeSafely(prop);
            if (result == null) continue;
            if (detect) {
                for (String keyword : SettingsKeys.MANAGER_PACKAGES) {
                    if (result.contains(keyword)) {
                        // The detail choice is inverted compared with the other checks. When
                        // detailed is true it gives the command, a separator and the keyword. When
                        // false it gives only the command, never a placeholder.
                        addFlagEvent(StringDecoder.xor(StringDecoder.hexToBytes("8316D8D92E908D10D6F9C5B7B418990494C9BCAB0200")), detailed ? prop + StringDecoder.xor(StringDecoder.hexToBytes("CA")) + keyword : prop);
                        return true;
                    }
                }
            } else {
                for (String keyword : SettingsKeys.ROOT_PACKAGES) {
                    if (result.contains(keyword)) {
                        addPairEvent(StringDecoder.xor(StringDecoder.hexToBytes("8316D8D92E908D10D6F9C5B7B418990494C9BCAB0200")), detailed ? prop + StringDecoder.xor(StringDecoder.hexToBytes("CA")) + keyword : prop);
                        return true;
                    }
                }

                // Reached only when no ROOT_PACKAGES keyword appears in this command's output. The
                // detail then names the fixed substring instead of a keyword.
                if (result.contains(StringDecoder.xor(StringDecoder.hexToBytes("8704EDC53395")))) {
                    addPairEvent(StringDecoder.xor(StringDecoder.hexToBytes("8316D8D92E908D10D6F9C5B7B418990494C9BCAB0200")), detailed ? prop + StringDecoder.xor(StringDecoder.hexToBytes("CA")) + StringDecoder.xor(StringDecoder.hexToBytes("8704EDC53395")) : prop);
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean checkPackagesInstalled(PackageManager pm, boolean detect) {
        if (detect) {
            for (String pkg : SettingsKeys.MANAGER_PACKAGES) {
                try {
                    // getApplicationInfo throws NameNotFoundException for a package that is not
                    // installed. Reaching the next line therefore means the package exists, and
                    // the first such package ends the search.
                    pm.getApplicationInfo(pkg, 0);
                    addFlagEvent(StringDecoder.decrypt("8204F9FE2F919017DFCDE086A51C9B0682C990B62127B672138CB0"), !detailed ? StringDecoder.xor(StringDecoder.hexToBytes("9E17FFC9")) : pkg);
                    return true;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        } else {
            for (String pkg : SettingsKeys.ROOT_PACKAGES) {
                try {
                    pm.getApplicationInfo(pkg, 0);
                    // The non-detect branch checks ROOT_PACKAGES and records a pair event instead
                    // of a flag event. It is otherwise the same lookup.
                    addPairEvent(StringDecoder.decrypt("8204F9FE2F919017DFCDE086A51C9B0682C990B62127B672138CB0"), !detailed ? StringDecoder.decrypt("9E17FFC9") : pkg);
                    return true;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }

        return false;
    }
}
