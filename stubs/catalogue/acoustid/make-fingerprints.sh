#!/usr/bin/env bash
# Writes fingerprints.txt, the AcoustID fingerprints of the catalogue's sample audio, for the AcoustID stand-in.
# Each line of the table below: AcoustID, MusicBrainz recording id (of the catalogue's releases), number of
# sources, audio file. Run it again whenever the sample audio changes. Needs fpcalc (libchromaprint-tools).
set -eu
cd "$(dirname "$0")"
a="../audio/The Larkspur Wires - Signal Over Saltmarsh"
b="../audio/Halvorsen Quartet - Kastner String Quartet No 2"
table="9316842b-712b-435b-ad5e-9070f3d604db a5cea4ee-ab77-43b5-85e4-487b83771e2f 7 $a/01 Lantern Street.mp3
4f241051-a5d1-4ccd-9d31-764259455c30 5056887a-83cf-4e8f-96fa-bb48b46f22ad 5 $a/02 Copper Tide.mp3
a1c85d45-7202-478b-b6fc-f6b144fcb2c3 f5e88ad1-ae57-4e0b-9c16-241a2f8e19c1 4 $a/03 Untitled.mp3
7bf5225a-0e6c-487e-a72b-79b661cb50d5 7544f474-7d35-4179-a3fa-6c0e486f833f 6 $a/04.mp3
ad6b61af-92cd-478a-9e76-de34fe97e52b 5331eb72-4942-4cc0-acb8-7ce50a7e230d 9 $b/01.flac
062cd9bc-832c-42a6-aaa2-58fe92437650 211e13f4-c350-4fd5-973e-60a2500cd1d3 8 $b/02.flac
98db0dfe-3c39-4791-82b5-854cae35f87b 2e1a8c16-1df8-423f-8259-5758dea55929 3 $b/03.flac"
{
    echo "# Made by make-fingerprints.sh. AcoustID, recording id, sources, duration (s), fingerprint (fpcalc -plain)"
    while read -r acoustid recording sources file
    do
        # fpcalc 1.5.1 with FFmpeg 5 reports an end of file error on stderr and exit code 3 for every file
        out=$(fpcalc "$file" 2>/dev/null || true)
        duration=$(sed -n 's/^DURATION=//p' <<< "$out")
        fingerprint=$(sed -n 's/^FINGERPRINT=//p' <<< "$out")
        [ -n "$fingerprint" ] || { echo "no fingerprint for $file" >&2; exit 1; }
        printf '%s\t%s\t%s\t%s\t%s\n' "$acoustid" "$recording" "$sources" "$duration" "$fingerprint"
    done <<< "$table"
} > fingerprints.txt
