// Stand-in for AwesomeQRCode (not on a served registry): a still picture behind the code.
package com.github.sumimakito.awesomeqr.option.background

class StillBackground : Background()
