#!/usr/bin/env bash
# Makes the sample audio of the stand-in catalogue: 21 to 26 seconds of generated chords a track (each track its
# own root note and step, so their fingerprints differ; over 20 s, as the program fingerprints no shorter song),
# lengths as the catalogue's recordings, tagged partly
# (the MP3 album, one file with no tags at all) or with wrong titles (the FLAC album). Needs ffmpeg.
set -eu
cd "$(dirname "$0")"
tone()
{
    # $1 root Hz, $2 semitone step a second, $3 seconds
    local f="$1*pow(2\,mod(floor(t)*$2\,12)/12)"
    echo "aevalsrc=exprs='0.25*sin(2*PI*$f*t)+0.2*sin(2*PI*$f*1.26*t)+0.15*sin(2*PI*$f*1.5*t)':s=22050:d=$3"
}
a="The Larkspur Wires - Signal Over Saltmarsh"
mkdir -p "$a"
mp3()
{
    ffmpeg -v error -y -f lavfi -i "$(tone "$1" "$2" "$3")" -ac 1 -c:a libmp3lame -b:a 32k -id3v2_version 3 "${@:5}" "$a/$4"
}
mp3 220 5 21 "01 Lantern Street.mp3" -metadata title="Lantern Street" -metadata artist="The Larkspur Wires"
mp3 247 7 23 "02 Copper Tide.mp3" -metadata title="Copper Tide" -metadata artist="The Larkspur Wires" -metadata track=2
mp3 196 3 22 "03 Untitled.mp3" -metadata artist="The Larkspur Wires" -metadata album="Signal Over Saltmarsh"
mp3 262 4 25 "04.mp3" -map_metadata -1 -id3v2_version 0 -fflags +bitexact
b="Halvorsen Quartet - Kastner String Quartet No 2"
mkdir -p "$b"
flac()
{
    ffmpeg -v error -y -f lavfi -i "$(tone "$1" "$2" "$3")" -ac 1 -ar 11025 -sample_fmt s16 -c:a flac -compression_level 12 \
        -metadata album="Kastner: String Quartet No. 2" -metadata album_artist="Halvorsen Quartet" \
        -metadata artist="Halvorsen Quartet" -metadata composer="Aurelio Kastner" "${@:5}" "$b/$4"
}
flac 294 2 24 "01.flac" -metadata title="Adagio cantabile" -metadata track=1
flac 330 9 26 "02.flac" -metadata title="Allegro moderato" -metadata track=2
flac 175 6 21 "03.flac" -metadata title="Scherzo" -metadata track=3
